/*
 * Supplies rows for a list of message sessions. getView reuses row views through a holder and
 * fills the icon, title, content, time, divider and unread markers. It then chooses a click action
 * from the session's type. Taps start the chat list screen or the assistant screen, passing the
 * session id as "channelId", or show an upgrade notice for types it does not handle. The adapter
 * reads the list it was given and does not copy it, so later changes to that list appear on the
 * next redraw.
 */
package com.selmelia.jyt.demo;

import com.selmelia.jyt.demo.entity.MsgSession;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.activity.chat.JytChatListActivity;
import com.selmelia.jyt.sdk.activity.msg.AssistantActivity;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;
import com.selmelia.jyt.tool.utils.TextViewHtmlUtil;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.view.BadgeView;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends MBaseAdapter {
    private Context context;
    private List<MsgSession> sessionList;
    /**
     * 13dp converted to pixels for the context's screen density. It is used as both the width and
     * the height of the inline images drawn in the content line.
     */
    private int dp13;

    public SessionAdapter(Context context, List<MsgSession> sessionList) {
        this.context = context;
        this.sessionList = sessionList;

        // Computed once here, not on every row.
        dp13 = (int) DisplayUtils.getPxByDp(context, 13.0f);
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows, so getView is never asked for a position in that
        // case.
        return Validators.isEmpty(sessionList) ? 0 : sessionList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row gets its child views looked up once and kept in a Holder in the view's tag. A
        // recycled row takes its Holder back from the tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_session_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
            holder.unReadNumTv = (BadgeView) convertView.findViewById(R.id.unReadNumTv);
            holder.unReadStateIv = (ImageView) convertView.findViewById(R.id.unReadStateIv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A null entry is returned without any binding or click setup.
        MsgSession session = sessionList.get(position);
        if (session == null) {
            return convertView;
        }

        // 通用设置
        initCommon(holder, position);
        // 头像
        initIcon(holder.iconIv, session);
        // 标题
        initTitle(holder.titleTv, session);
        // 消息
        initContent(holder.contentTv, session);
        // 时间
        initTime(holder.timeTv, session);
        // 未读状态
        initUnRead(holder.unReadStateIv, holder.unReadNumTv, session);

        // 点击事件
        int sessionType = session.getSessionType();
        // Type 1 gets no listener. Type 2 opens the assistant screen with showPopWindow false, and
        // types 3 and 4 open it with showPopWindow true. Type 5 opens the chat list, and any other
        // value shows the upgrade notice. For example, type 3 with session id 42 starts
        // AssistantActivity with channelId 42 and showPopWindow true.
        switch (sessionType) {
            case 1:
                // 不设置点击事件
                break;
            case 2:
                initAssistant(holder, session, session.getSessionId(), false);
                break;
            case 3:
                initAssistant(holder, session, session.getSessionId(), true);
                break;
            case 4:
                initAssistant(holder, session, session.getSessionId(), true);
                break;
            case 5:
                // The tap handler runs through NoDoubleClickListener's onNoDoubleClick. The
                // session captured here supplies the id when the row is tapped.
                holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        Intent intent = new Intent(context, JytChatListActivity.class);
                        intent.putExtra("channelId", session.getSessionId());
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                initUnknown(holder);
                break;
        }

        return convertView;
    }

    /**
     * The divider is set back to visible first because a recycled row may have been the last row
     * before. Only the final position hides it; with 5 sessions, the row at position 4 has no
     * line.
     */
    private void initCommon(Holder holder, int position) {
        if (holder == null) {
            return;
        }

        holder.line.setVisibility(View.VISIBLE);
        if (position == sessionList.size() - 1) {
            holder.line.setVisibility(View.GONE);
        }
    }

    private void initIcon(ImageView iconIv, MsgSession session) {
        if (iconIv == null || session == null) {
            return;
        }

        String iconStr = session.getIcon();
        // Loads the icon string with GlideLoader into the image view. An empty or null icon is
        // left to GlideLoader.
        GlideLoader.loadRoundPic(context, iconStr, 0, 4, iconIv);
    }

    private void initTitle(TextView titleTv, MsgSession session) {
        if (titleTv == null || session == null) {
            return;
        }

        String title = session.getTitle();
        titleTv.setText(title);
    }

    private void initContent(TextView contentTv, MsgSession session) {
        if (contentTv == null || session == null) {
            return;
        }

        String content = session.getContent();
        // Null or empty content shows the placeholder text "暂无消息" and skips the image-aware
        // rendering.
        if (Validators.isEmpty(content)) {
            contentTv.setText("暂无消息");
            return;
        }

        // TextViewHtmlUtil writes the content, drawing its inline images dp13 pixels wide and
        // tall.
        TextViewHtmlUtil.setTextByBqImg(context, contentTv, content, dp13, dp13);
    }

    private void initTime(TextView timeTv, MsgSession session) {
        if (timeTv == null || session == null) {
            return;
        }

        Date modifyTime = session.getModifyTime();
        // Both a missing time and the epoch time (0 ms) show an empty label instead of a formatted
        // time.
        if (modifyTime == null || modifyTime.equals(new Date(0))) {
            timeTv.setText("");
        } else {
            String timeStr = DateUtils.getSendTimeString(modifyTime.getTime());
            timeTv.setText(timeStr);
        }
    }

    private void initUnRead(ImageView unReadStateIv, BadgeView unReadNumTv, MsgSession session) {
        if (unReadStateIv == null || unReadNumTv == null || session == null) {
            return;
        }

        int unReadState = session.getUnreadState();
        int unReadNum = session.getUnreadNum();

        // A positive count takes priority over the state flag. It shows the badge and hides the
        // dot, and counts above 99 are capped. For example, 150 shows "99+" and 7 shows "7". With
        // a count of 0, any state above 0 shows only the dot; otherwise both are hidden.
        if (unReadNum > 0) {
            unReadNumTv.setVisibility(View.VISIBLE);
            unReadStateIv.setVisibility(View.GONE);

            String numTxt = unReadNum > 99 ? "99+" : unReadNum + "";
            unReadNumTv.setText(numTxt);
        } else {
            if (unReadState > 0) {
                unReadNumTv.setVisibility(View.GONE);
                unReadStateIv.setVisibility(View.VISIBLE);
            } else {
                unReadNumTv.setVisibility(View.GONE);
                unReadStateIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * channelId is passed separately from the session, but every caller passes
     * session.getSessionId(). The title is read from the session when the row is tapped, not when
     * the row is bound.
     */
    private void initAssistant(Holder holder, MsgSession session, long channelId, boolean showPopWindow) {
        if (holder == null || session == null) {
            return;
        }

        holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(context, AssistantActivity.class);
                intent.putExtra("title", session.getTitle());
                intent.putExtra("channelId", channelId);
                intent.putExtra("showPopWindow", showPopWindow);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Used for any session type the switch does not list. A tap only shows a short toast saying
     * the current version is too old and should be updated.
     */
    private void initUnknown(Holder holder) {
        if (holder == null) {
            return;
        }

        holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ToastUtils.displayTextShort(context, "当前版本过低，请升级到最新版本");
            }
        });
    }

    /**
     * Keeps a row's child views so that recycled rows can be refilled without looking them up
     * again.
     */
    private static class Holder {
        RelativeLayout itemLayout;
        ImageView iconIv;
        BadgeView unReadNumTv;
        ImageView unReadStateIv;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        View line;
    }
}
