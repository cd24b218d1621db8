/*
 * Feeds a tab strip from a list of MsgSession, building one fixed-width text tab for each session.
 * A click records the tab as selected and redraws all tabs so that only it is coloured, then
 * passes its position to the TabSelectListener. The list is held as given, so changes to it appear
 * on the next redraw.
 */
package com.selmelia.jyt.demo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.jyt.demo.entity.MsgSession;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.utils.DisplayUtils;

import java.util.List;

/**
 * The channel tabs: 100 dp wide each, the title with the unread count; the selected tab is blue.
 */
public class HorizontalTabAdapter extends MBaseAdapter {

    /**
     * Called after the tab has already been marked selected and redrawn.
     */
    public interface TabSelectListener {
        void onTabSelect(int position);
    }

    private final Context context;
    private final List<MsgSession> sessionList;
    private final TabSelectListener listener;
    /**
     * Starts at 0, so the first tab shows as selected before any click.
     */
    private int selected;

    public HorizontalTabAdapter(Context context, List<MsgSession> sessionList, TabSelectListener listener) {
        this.context = context;
        this.sessionList = sessionList;
        this.listener = listener;
    }

    /** Marks the tab at selected and redraws. */
    public void notifyDataSetChanged(int selected) {
        // Any int is accepted; one outside the list just leaves no tab coloured.
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessionList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MsgSession session = sessionList.get(position);
        // A new TextView is built on every call; convertView is not reused.
        TextView tab = new TextView(context);
        tab.setLayoutParams(new ViewGroup.LayoutParams((int) DisplayUtils.getPxByDp(context, 100), ViewGroup.LayoutParams.MATCH_PARENT));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        // Only the tab whose position equals selected gets the accent colour; the rest are dark
        // grey.
        tab.setTextColor(position == selected ? Color.parseColor("#5EC3FF") : Color.DKGRAY);
        int unread = session.getUnreadNum();
        // Examples: an unread count of 0 or less shows the bare title, 5 shows "Title (5)", and
        // 150 shows "Title (99+)".
        tab.setText(session.getTitle() + (unread > 0 ? " (" + (unread > 99 ? "99+" : unread) + ")" : ""));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes and the tabs redraw before the listener runs, so the
                // listener sees the new state.
                notifyDataSetChanged(position);
                // listener may be null; clicks then only change the selection.
                if (listener != null) {
                    listener.onTabSelect(position);
                }
            }
        });
        return tab;
    }
}
