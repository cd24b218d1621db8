/*
 * Lists local assistant messages page by page and clears their unread count on entry. onCreate
 * clears the session's unread number, builds the title, footer and list, then loads page 0 from
 * the message table. Each load-more pull raises pageNum and appends the next page to dataList,
 * which the adapter shares. A page that converts to fewer than 10 items turns load-more off for
 * good.
 */
package com.velvotro.landing.activity.msg;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.AssistantAdapter;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgDao;
import com.velvotro.landing.db.MsgSessionDao;
import com.velvotro.landing.entity.Assistant;
import com.velvotro.landing.entity.ContentMsg;
import com.velvotro.landing.enums.NewMsgTypeEnum;
import com.velvotro.landing.enums.SessionEnum;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.view.refreshlayout.ClassicsFooter;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 蓝叮助手资讯消息列表
 **/
public class AssistantActivity extends BaseActivity{

    private static final String TAG = AssistantActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @InjectView(R.id.listView)
    private ListView listView;//列表视图
    @InjectView(R.id.noDataLayout)//没有数据时的View
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)//没有数据时的Image
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)//没有数据时的Text
    private TextView noDataText;

    private MsgDao msgDao = DBManager.getMsgDao();//消息表操作对象
    private MsgSessionDao sessionDao = DBManager.getMsgSessionDao(); // 消息会话表操作对象
    private List<Assistant> dataList = new ArrayList<>();
    private AssistantAdapter adapter;

    /**
     * Zero-based page index passed to getAssistantMsgList. Only the load-more listener raises it,
     * and it never goes back down.
     */
    private int pageNum = 0;//页数

    /**
     * initListView must run before loadLocalData, because loadLocalData calls
     * adapter.notifyDataSetChanged and adapter is only created in initListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);
        initData();
        initTitle();
        initRefreshLayout();
        initListView();
        loadLocalData();
    }

    private void initData() {
        // 进来时清空未读消息数
        clearUnReadNum();
    }

    //初始化标题栏视图
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AssistantActivity.this.finish();
            }
        });
        title.setText("蓝叮助手");
    }

    /**
     * Turns one page of stored messages for the logged-in user id and user type into Assistant
     * items. Title and detail come from each message's extJson, and the time comes from sendTime.
     * Null messages and messages whose extJson does not parse to an object are skipped, so the
     * result can be shorter than the query result. An empty query gives the immutable
     * Collections.emptyList.
     */
    private List<Assistant> convertLocalData(int page) {
        List<ContentMsg> msgList = msgDao.getAssistantMsgList(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue(), page);
        List<Assistant> list;

        if (Validators.isEmpty(msgList)) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<>();

            for(ContentMsg msg : msgList){
                if(msg != null){
                    JSONObject object = JSON.parseObject(msg.getExtJson());//转成json
                    if(object != null) {
                        String title = JsonEntityUtils.getNotNullString(object, "title");
                        long time = msg.getSendTime();

                        Assistant assistant = new Assistant();
                        assistant.setTime(time);
                        assistant.setTitle(title);
                        assistant.setContent(JsonEntityUtils.getNotNullString(object, "detail"));
                        list.add(assistant);
                    }
                }
            }
            LogUtils.debug(TAG, "第" + page + "页的数据JSON：" + JSONArray.toJSONString(list));
        }
        return list;
    }

    //查询本地表的数据
    private void loadLocalData() {
        List<Assistant> list = convertLocalData(pageNum);

        // A full page means 10 or more converted items, which keeps load-more open. For example,
        // 10 items only end the current pull, while 7 or 0 items turn load-more off and show the
        // no-more-data footer. Skipped malformed messages count against the 10.
        if(list != null && list.size() >= 10){
            refreshLayout.finishLoadMore();
        }else {
            refreshLayout.setNoMoreData(true);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Nothing is appended for an empty page. The adapter is still notified so the list's empty
        // view can appear on the first load.
        if (!Validators.isEmpty(list)) {
            dataList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    // 清空未读消息数
    private void clearUnReadNum() {
        // Reads the unread count of the assistant session for this user id and user type.
        int oldCount = sessionDao.getUnReadNum(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), NewMsgTypeEnum.LAN_DING_ASSISTANT.getValue());
        LogUtils.debug(TAG, "原先未读数：" + oldCount);
        // When the count is already 0, the database update and broadcast are skipped entirely.
        if (oldCount == 0) {
            // 没有未读消息，则无需更新
            LogUtils.debug(TAG, "未读数已经是0了，无需更新未读数");
        } else {
            ContentValues values = new ContentValues();
            // Only the unread_num column of the assistant session row is set to 0. The row is
            // picked by user id, user type, message type and the fixed assistant session id.
            values.put("unread_num", 0);
            sessionDao.updateSession(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), NewMsgTypeEnum.LAN_DING_ASSISTANT.getValue(), SessionEnum.LAN_DING_ASSISTANT_ID.getValue(), values);
            // 清空蓝叮助手会话未读数
            Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
            // Sends NOTIFICATION_BROADCAST with new_msg set to 0 after the database update.
            intent.putExtra("new_msg", 0);
            sendBroadcast(intent);
            LogUtils.debug(TAG, "清空蓝叮助手会话未读数");
        }
    }

    /**
     * Pull-to-refresh is off, so the footer's load-more is the only gesture. Load-more needs an
     * explicit pull (auto load-more is off) and is refused while the content does not fill the
     * screen.
     */
    private void initRefreshLayout() {
        refreshLayout.setNoMoreData(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//内容不满一页时是否可以上拉加载更多
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));//自定义上拉加载的底部视图
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page index is raised before querying so the next page is read. It is not
                // rolled back when that page comes back empty.
                pageNum++;
                loadLocalData();//查询本地数据
            }
        });
    }

    private void initListView() {
        adapter = new AssistantAdapter(this,dataList);
        initEmptyView();
        // noDataLayout is shown automatically whenever the adapter has no items.
        listView.setEmptyView(noDataLayout);//当没有数据的时候的视图的设置
        listView.setAdapter(adapter);
    }

    //加载没有数据时的样式
    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_xx_nodate);
        noDataText.setText("暂无消息");
    }

    @Override
    protected void onBackPress() {
        // Back press goes through the return button's click handler, so it ends in the same finish
        // call.
        returnBtn.performClick();
    }
}
