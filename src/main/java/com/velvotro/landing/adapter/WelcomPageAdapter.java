/*
 * Pager adapter for the welcome pages, identical to MyViewPagerAdapter.
 */
package com.velvotro.landing.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页的页面适配器
 */
public class WelcomPageAdapter extends MyViewPagerAdapter {

    public WelcomPageAdapter(List<View> views) {
        super(views);
    }
}
