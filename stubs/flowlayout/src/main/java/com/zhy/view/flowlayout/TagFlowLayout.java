// Stand-in for zhy flowlayout (not served on Maven Central), written from its callers.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A FlowLayout of the adapter's tag views; a click on a tag toggles its selection and tells the adapter, as does a (re)build for each tag shown selected. */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = tagView(adapter, i);
            if (tag == null) {
                continue;
            }
            final int position = i;
            tag.setSelected(adapter.selected.contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position, v);
                }
            });
            addView(tag);
            // As the library does, a tag shown selected is announced to the adapter.
            if (tag.isSelected()) {
                adapter.onSelected(i, tag);
            }
        }
    }

    private <T> View tagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    /**
     * Any number of tags can be selected here. The library's TagFlowLayout honours a max_select
     * attribute: with 1, a click moves the selection to the clicked tag, and once a higher limit
     * is reached, further selections are ignored.
     */
    private void toggle(int position, View tag) {
        boolean select = adapter.selected.add(position);
        if (select) {
            tag.setSelected(true);
            adapter.onSelected(position, tag);
        } else {
            adapter.selected.remove(position);
            tag.setSelected(false);
            adapter.unSelected(position, tag);
        }
    }
}
