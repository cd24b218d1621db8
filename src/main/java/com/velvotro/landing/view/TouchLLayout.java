/*
 * A LinearLayout that adds no behavior of its own; having only the two-argument constructor, it
 * can be inflated from XML but not built from a bare Context.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 登录页顶部区域，触摸由页面通过setOnTouchListener处理
 */
public class TouchLLayout extends LinearLayout {

    public TouchLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
