/*
 * Adapts a list of ChatCategory entries to list rows that are built in code on every getView call.
 * Each row shows the avatar, the name, the last message with emoticon images, the send time and an
 * unread badge. A click opens either a group chat or a single chat as the current user
 * JytUserHelper.curJytId, using the row's id, name and avatar. The adapter keeps the caller's list
 * itself, not a copy, so entries the caller changes show up the next time rows are drawn.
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
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.TextViewHtmlUtil;
import com.selmelia.jyt.tool.utils.UserIconUtils;
import com.selmelia.jyt.tool.view.BadgeView;

import java.util.List;

/**
 * The chat list: one row per chat (avatar, name, last message, time, unread count). A row opens
 * the chat, a group chat for tag groupChat and a single chat otherwise.
 */
public class ChatListAdapter extends MBaseAdapter {

    private final Context context;
    private final List<ChatCategory> chatList;
    /** The chat channel the list belongs to. */
    private final long channelId;

    public ChatListAdapter(Context context, List<ChatCategory> chatList, long channelId) {
        this.context = context;
        this.chatList = chatList;
        this.channelId = channelId;
    }

    @Override
    public int getCount() {
        // A null list makes the view empty instead of throwing.
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row tree is built on every call and convertView is ignored, so no view state
        // carries over between positions.
        final ChatCategory chat = chatList.get(position);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        ImageView avatarIv = new ImageView(context);
        row.addView(avatarIv, new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        TextView titleTv = new TextView(context);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setSingleLine();
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setText(chat.getName());
        texts.addView(titleTv);
        TextView contentTv = new TextView(context);
        contentTv.setTextColor(Color.GRAY);
        contentTv.setSingleLine();
        contentTv.setEllipsize(TextUtils.TruncateAt.END);
        // Renders the last message with inline emoticon images sized 16dp square.
        TextViewHtmlUtil.setTextByBqImg(context, contentTv, chat.getContent(), (int) (16 * density), (int) (16 * density));
        texts.addView(contentTv);
        // Width 0 with weight 1 lets the text column take the space left after the avatar and the
        // time column, so a long name is cut with an ellipsis instead of pushing the time off the
        // row.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.VERTICAL);
        right.setGravity(Gravity.RIGHT);
        TextView timeTv = new TextView(context);
        timeTv.setTextColor(Color.GRAY);
        // A time of 0 or less shows an empty string instead of a formatted date.
        timeTv.setText(chat.getTime() > 0 ? DateUtils.getSendTimeString(chat.getTime()) : "");
        right.addView(timeTv);
        // The badge is added only when something is unread; counts above 99 show as "99+", so 150
        // becomes "99+" and 7 stays "7".
        if (chat.getUnReadNum() > 0) {
            BadgeView badgeView = new BadgeView(context, null);
            badgeView.setText(chat.getUnReadNum() > 99 ? "99+" : String.valueOf(chat.getUnReadNum()));
            right.addView(badgeView);
        }
        row.addView(right);

        UserIconUtils.setUserIconImage(context, avatarIv, JytEnvConfigs.getInstance().getIconShowType(), chat.getAvatar(),
                chat.getName(), 4, R.mipmap.jyt_img_list_user_default);
        row.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only the exact tag code "groupChat" opens a group chat; any other tag, including
                // null, opens a single chat with chat.getId() as the peer.
                if ("groupChat".equals(chat.getTagCode())) {
                    ChatHelper.jumpGroupChatByJytId(context, JytUserHelper.curJytId, chat.getId(), chat.getName(), chat.getAvatar());
                } else {
                    ChatHelper.jumpSingleChatByJytId(context, JytUserHelper.curJytId, chat.getId(), chat.getName(), chat.getAvatar());
                }
            }
        });
        return row;
    }
}
