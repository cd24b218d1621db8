// Stand-in for zhy flowlayout (not served on Maven Central), written from its callers.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Makes one tag view per item for a TagFlowLayout and holds which positions are selected. */
public abstract class TagAdapter<T> {
    private final List<T> data;
    final Set<Integer> selected = new HashSet<Integer>();
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The tag view for the item; null leaves the item out. */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** A click selected the tag at position. */
    public void onSelected(int position, View view) {
    }

    /** A click unselected the tag at position. */
    public void unSelected(int position, View view) {
    }

    /** Replaces the selection and rebuilds the tags. */
    public void setSelectedList(Set<Integer> positions) {
        selected.clear();
        if (positions != null) {
            selected.addAll(positions);
        }
        if (layout != null) {
            layout.rebuild();
        }
    }
}
