/*
 * Lays out every view of a ListAdapter in one horizontal row inside a scroll view, and rebuilds
 * the row whenever the adapter reports changed data.
 */
package com.selmelia.jyt.tool.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views that scrolls sideways; the row is rebuilt when the adapter's data
 * changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first stops the old adapter's changes from rebuilding the row that now
            // belongs to the new one.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    /** Scrolls smoothly so that x is at the left edge. */
    public void scrollTo(int x) {
        // A separate one-argument method: unlike View.scrollTo(int, int), it animates.
        smoothScrollTo(x, 0);
    }

    private void fill() {
        container.removeAllViews();
        // Passing null as the convert view builds every view anew; with no adapter the row stays
        // empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }
}
