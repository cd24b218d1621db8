/*
 * List adapter for assistant messages. Each row shows a title, a content line that is hidden when
 * empty, and a send time formatted by DateUtils.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.entity.Assistant;
import com.velvotro.landing.utils.DateUtils;

import java.util.List;

/**
 * 蓝叮助手消息列表：标题、内容（为空时隐藏）、时间
 */
public class AssistantAdapter extends MBaseAdapter {

    private final Context context;
    private final List<Assistant> list;

    public AssistantAdapter(Context context, List<Assistant> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Overrides the base class, which returns null, so callers get the real Assistant.
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_assistant_item, parent, false);
        }
        Assistant assistant = list.get(position);
        ((TextView) convertView.findViewById(R.id.titleTv)).setText(assistant.getTitle());
        TextView contentTv = (TextView) convertView.findViewById(R.id.contentTv);
        contentTv.setText(assistant.getContent());
        // Visibility is set on every bind because recycled rows may carry the previous row's
        // state.
        contentTv.setVisibility(assistant.getContent() == null || assistant.getContent().length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.timeTv)).setText(DateUtils.getSendTimeString(assistant.getTime()));
        return convertView;
    }
}
