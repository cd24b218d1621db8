/*
 * Adapts a list of GroupMember to grid cells, each a 44dp avatar above a single-line gray name,
 * built fresh in getView. notifyDataSetChanged(List) swaps the member list in place, so callers
 * can refresh the grid after membership changes without creating a new adapter.
 */
package com.selmelia.jyt.sdk.adapter.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.entity.GroupMember;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.utils.UserIconUtils;

import java.util.List;

/**
 * The member grid of the group settings: avatar and name per member.
 */
public class GroupMemberIconAdapter extends MBaseAdapter {

    private final Context context;
    private List<GroupMember> members;

    public GroupMemberIconAdapter(Context context, List<GroupMember> members) {
        this.context = context;
        this.members = members;
    }

    /**
     * The field is replaced before notifyDataSetChanged() runs, so the refresh reads getCount and
     * getView from the new list; a null list is accepted and shows an empty grid.
     */
    public void notifyDataSetChanged(List<GroupMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list makes the grid empty instead of throwing.
        return members == null ? 0 : members.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        GroupMember member = members.get(position);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iconIv = new ImageView(context);
        cell.addView(iconIv, new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density)));
        TextView nameTv = new TextView(context);
        nameTv.setTextColor(Color.GRAY);
        nameTv.setSingleLine();
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        // Long names are cut with an ellipsis so every cell keeps a single line of text under its
        // icon.
        nameTv.setText(member.getName());
        cell.addView(nameTv);
        UserIconUtils.setUserIconImage(context, iconIv, JytEnvConfigs.getInstance().getIconShowType(), member.getUserIcon(),
                member.getName(), 6, R.mipmap.jyt_img_list_user_default);
        return cell;
    }
}
