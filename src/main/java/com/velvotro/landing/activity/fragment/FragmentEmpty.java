/*
 * Blank placeholder page whose view is a bare FrameLayout.
 */
package com.velvotro.landing.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 标签数据取到之前占位的空白页
 */
public class FragmentEmpty extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated, so there is no layout file to keep in sync.
        return new FrameLayout(inflater.getContext());
    }
}
