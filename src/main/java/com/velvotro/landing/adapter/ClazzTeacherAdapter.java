/*
 * Shows teachers with avatar, name and subject, each with a radio button, and allows at most one
 * to be picked. Selection lives in states, keyed by row position as a string. A row tap clears the
 * map, toggles that row's radio, records the row if it is now checked, and calls
 * notifyDataSetChanged so getView re-reads states for every row. Replacing the list through
 * notifyDataSetChanged(List) leaves states untouched, so the mark stays on the same position.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.utils.GlideUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ClazzTeacherAdapter
 * @Description: 老师单选列表adapter
 */

public class ClazzTeacherAdapter extends MBaseAdapter {
    private Context context;
    private List<ClazzMember> teacherList;
    /**
     * At most one entry is true, because each tap clears the map first; false entries only mark
     * rows already bound as unchecked.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ClazzTeacherAdapter(Context context, List<ClazzMember> teacherList) {
        this.context = context;
        this.teacherList = teacherList;
    }

    public void notifyDataSetChanged(List<ClazzMember> teacherList) {
        this.teacherList = teacherList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Validators.isEmpty(teacherList) ? 0 : teacherList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row, so the click listener and radio state are always set
        // anew.
        convertView = null;
        Holder holder = new Holder();

        convertView = LayoutInflater.from(context).inflate(R.layout.clazz_teacher_item, null);
        holder.selectRb = (RadioButton) convertView.findViewById(R.id.selectRb);
        RadioButton selectRb = holder.selectRb;
        holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
        holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
        holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
        holder.divider = convertView.findViewById(R.id.divider);
        ClazzMember cm = teacherList.get(position);
        if (cm == null) {
            // A null entry keeps its position but is hidden.
            convertView.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            // The listener captures this row's radio and position, so the toggle only affects the
            // tapped row.
            convertView.setOnClickListener(chooseTeacher(holder.selectRb, position));

            String url = cm.getIcon();
            if (Validators.isEmpty(url)) {
                holder.iconIv.setImageResource(R.drawable.img_list_user_default);
            } else {
                GlideUtil.getInstance()
                        .loadCornerImage(context, holder.iconIv, url, true,
                                R.drawable.img_list_user_default,
                                R.drawable.img_list_user_default, true, 5.0f);
            }

            holder.nameTv.setText(cm.getName());
            // An empty subject leaves only the word for teacher.
            if (!Validators.isEmpty(cm.getSubject())) {
                holder.contentTv.setText(cm.getSubject() + "老师");
            } else {
                holder.contentTv.setText("老师");
            }
            boolean res;
            // A missing or false entry shows unchecked; after tapping row 2, only "2" maps to true
            // and every other row is unchecked.
            if (states.get(String.valueOf(position)) == null
                    || states.get(String.valueOf(position)) == false) {
                res = false;
                states.put(String.valueOf(position), false);
            } else {
                res = true;
            }
            holder.selectRb.setChecked(res);
        }
        return convertView;
    }

    private View.OnClickListener chooseTeacher(final RadioButton rb, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked unchecks it and leaves the map empty, so
                // no teacher is selected.
                states.clear();
                if (rb.isChecked()) {
                    rb.setChecked(false);
                } else {
                    rb.setChecked(true);
                    states.put(String.valueOf(position), true);
                }
                notifyDataSetChanged();
            }
        };
    }

    private static class Holder {
        RadioButton selectRb;
        ImageView iconIv;
        TextView nameTv;
        TextView contentTv;
        View divider;
    }
}
