/*
 * Adapter base class that supplies getItem returning null and getItemId returning the position.
 */
package com.velvotro.landing.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类，子类只需实现getCount和getView
 */
public abstract class MBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }
}
