/*
 * Serves a fixed list of BaseFragment pages through FragmentPagerAdapter. The page count and order
 * come straight from the list, which is held as given, and behavior is passed to the superclass
 * unchanged.
 */
package com.selmelia.jyt.demo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selmelia.jyt.sdk.fragment.BaseFragment;

import java.util.List;

/**
 * One page per channel, in the order of the tabs.
 */
public class SessionPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;

    public SessionPagerAdapter(List<BaseFragment> fragments, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance every time; FragmentPagerAdapter asks for it only when it has
        // no fragment stored for that position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
