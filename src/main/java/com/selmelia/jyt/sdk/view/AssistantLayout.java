/*
 * Shows the current user's messages for a set of tags as a list that grows ten items at a time
 * through a load-more footer, with an empty-state view when nothing is shown. getMsgListByCode
 * reads every matching message from the message DAO into allMsgList in one query. page() slices
 * that cache by pageNum, and loadLocalData appends each slice to dataList, the list the adapter
 * was built with. initListView must run before anything that reaches loadLocalData, since that
 * method notifies the adapter. initRefreshLayout wires the footer, and resetListView restarts from
 * the first page after the tag set changes.
 */
package com.selmelia.jyt.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.adapter.AssistantAdapter;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.db.MsgDao;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.view.refreshlayout.ClassicsFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Description: 消息
 */
public class AssistantLayout extends RelativeLayout {

    private static final String TAG = AssistantLayout.class.getSimpleName();

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;

    private AssistantAdapter adapter;
    private List<ContentMsg> dataList = new ArrayList<>();

    private String curJytId;
    private MsgDao msgDao;
    /**
     * Full cache of matching messages. page() only reads it, so getMsgListByCode must fill it
     * before resetListView for new tags to appear.
     */
    private List<ContentMsg> allMsgList = new ArrayList<>();

    /**
     * Zero-based page index: page n covers cache indexes n*10 through n*10+9.
     */
    private int pageNum = 0;

    public AssistantLayout(Context context) {
        this(context, null);
    }

    public AssistantLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        msgDao = DBManager.getMsgDao();

        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jyt_assistant_layout, null);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        noDataImage = (ImageView) view.findViewById(R.id.noDataImage);
        noDataText = (TextView) view.findViewById(R.id.noDataText);

        addView(view);

        // Read once at construction, so a later change of the current user id is not seen by this
        // view.
        curJytId = JytUserHelper.curJytId;
    }

    public void getMsgListByCode(List<String> tags) {
        // Cleared first so that a query returning null or an empty list leaves no messages from
        // the previous tag set.
        allMsgList.clear();
        List<ContentMsg> msgs = msgDao.getMsgListByTags(curJytId, tags);
        if (!Validators.isEmpty(msgs)) {
            allMsgList.addAll(msgs);
        }

        LogUtils.debug(TAG, "该分类下的所有消息数据：" + JSONArray.toJSONString(allMsgList));
    }

    public void initRefreshLayout() {
        refreshLayout.setNoMoreData(false);

        refreshLayout.setEnableLoadMore(true);
        // Load-more fires only when the user pulls the footer: it is off when the content does not
        // fill the view, it does not trigger automatically at the bottom, and pull-down refresh is
        // disabled.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);// 禁用下拉刷新功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 加载更多
                pageNum++;
                // pageNum is advanced before loading, so the first pull after resetListView
                // fetches page 1.
                loadLocalData();
            }
        });
    }

    public void loadLocalData() {
        List<ContentMsg> contentMsgs = page();

        // A slice shorter than ten means the cache is used up. With 20 cached messages, page 1
        // returns ten and keeps the footer; the next pull returns an empty slice, and only then is
        // load-more disabled.
        if (contentMsgs == null || contentMsgs.size() < 10) {// 没有更多数据，不显示footer，并且把加载更多禁止调
            refreshLayout.setNoMoreData(true);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }

        if (!Validators.isEmpty(contentMsgs)) {
            dataList.addAll(contentMsgs);
        }
        // Runs even when nothing was appended, so after resetListView clears dataList the list
        // redraws and the empty view can appear.
        adapter.notifyDataSetChanged();
    }

    private List<ContentMsg> page() {
        if (Validators.isEmpty(allMsgList)) {
            return Collections.emptyList();
        }
        // end is inclusive. For 25 cached messages and pageNum 2, start is 20 and end is 29, which
        // is clamped to 24 below, giving five items.
        int start = pageNum * 10;
        int end = (pageNum + 1) * 10 - 1;

        // For example, with 20 cached messages and pageNum 2, start 20 exceeds the last index 19.
        if (start > allMsgList.size() - 1) {// 没有数据了
            return Collections.emptyList();
        }

        if (end > allMsgList.size() - 1) {
            end = allMsgList.size() - 1;
        }

        // subList excludes its upper bound, hence end + 1. The returned view is backed by
        // allMsgList, and addAll in loadLocalData copies its items into dataList.
        return allMsgList.subList(start, end + 1);
    }

    public void initListView() {
        adapter = new AssistantAdapter(getContext(), dataList);
        initEmptyView();
        listView.setEmptyView(noDataLayout);
        listView.setAdapter(adapter);
    }

    /**
     * Discards the shown items and re-enables the load-more that loadLocalData may have turned
     * off, then loads page 0 and scrolls to the top.
     */
    public void resetListView() {
        pageNum = 0;
        dataList.clear();
        refreshLayout.setNoMoreData(false);
        refreshLayout.setEnableLoadMore(true);

        loadLocalData();
        listView.setSelection(0);
    }

    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.mipmap.jyt_img_xx_nodate);

        noDataText.setText("暂无消息");
    }
}
