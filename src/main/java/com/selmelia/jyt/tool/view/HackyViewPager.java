/*
 * A ViewPager whose touch interception swallows IllegalArgumentException.
 */
package com.selmelia.jyt.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager for zoomable images: a touch the pager cannot take (pinch in a PhotoView) is
 * ignored instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // On that exception the pager does not intercept, so the event goes on to the child
            // view.
            return false;
        }
    }
}
