/*
 * Lists the current user's chat categories, read from the chat category DAO, with an empty-state
 * view when there are none. getLocalData refills chatList from the database. refreshListView then
 * builds the adapter on its first call, or on later calls tells the existing adapter that the data
 * changed. On each refresh the two are called in that order.
 */
package com.selmelia.jyt.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.adapter.chat.ChatListAdapter;
import com.selmelia.jyt.sdk.db.ChatCategoryDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.helper.JytUserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 聊天
 */
public class ChatListLayout extends RelativeLayout {

    private Activity activity;
    /**
     * Handed to the adapter only when refreshListView first builds it, so setChannelId must come
     * before that first call; later values do not reach the adapter.
     */
    private long channelId;

    private ListView listView;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;

    private ChatListAdapter adapter;
    private List<ChatCategory> chatList = new ArrayList<>();

    /**
     * Captured once at construction from JytUserHelper, so later changes to the current user id
     * are not picked up.
     */
    private String curJytId;
    private ChatCategoryDao categoryDao;

    public ChatListLayout(Context context) {
        this(context, null);
    }

    public ChatListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        categoryDao = DBManager.getChatCategoryDao();

        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jyt_chat_list_layout, null);

        listView = (ListView) view.findViewById(R.id.listView);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        noDataImage = (ImageView) view.findViewById(R.id.noDataImage);
        noDataText = (TextView) view.findViewById(R.id.noDataText);

        addView(view);

        curJytId = JytUserHelper.curJytId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void getLocalData() {

        // The list object is cleared and refilled rather than replaced, so the instance given to
        // the adapter stays the one being updated. A null or empty query result leaves it empty.
        chatList.clear();
        List<ChatCategory> categorys = categoryDao.getCategorys(curJytId);
        if (!Validators.isEmpty(categorys)) {
            chatList.addAll(categorys);
        }
    }

    public void refreshListView() {
        if (adapter == null) {
            adapter = new ChatListAdapter(getContext(), chatList, channelId);
            listView.setAdapter(adapter);

            initEmptyView();
            // ListView shows noDataLayout in place of the list whenever the adapter reports no
            // items.
            listView.setEmptyView(noDataLayout);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.mipmap.jyt_img_xx_nodate);

        noDataText.setText("暂无聊天消息");
    }

}
