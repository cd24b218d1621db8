/*
 * A ListView that measures with a huge AT_MOST height so every row is laid out and the list has
 * its full content height. isOnMeasure is set at the start of each onMeasure and cleared in the
 * next onLayout.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部内容的ListView，用于ScrollView中。测量期间isOnMeasure为true，适配器可据此跳过数据绑定
 */
public class MyListView extends ListView {

    /**
     * Public, for adapters to read. It is true from the start of onMeasure until the following
     * onLayout.
     */
    public boolean isOnMeasure;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        // The shift keeps the size within the 30 bits a MeasureSpec leaves for size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before super.onLayout, so rows bound during layout see false.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
