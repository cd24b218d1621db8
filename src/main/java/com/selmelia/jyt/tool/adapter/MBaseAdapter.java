/*
 * Gives list adapters a fixed getItem that returns null and an item id equal to the row position,
 * so subclasses supply only getCount and getView.
 */
package com.selmelia.jyt.tool.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters: subclasses give getCount and getView; the item is looked up by
 * position only.
 */
public abstract class MBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
