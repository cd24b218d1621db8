/*
 * Shows the class-circle new messages for one group as a list that grows one page at a time from
 * the server. onCreate reads the group id and last time from the Intent, then sets up the title
 * bar, a refresh layout that only loads more, and the list adapter, and only then sends the first
 * request. Each request sends beforeTime, the time of the oldest message loaded so far. The
 * success callback appends the page to msgList, which NewMsgAdapter shares, moves beforeTime to
 * the page's last item, and turns load-more off once a page has fewer than 10 items or is empty.
 */
package com.velvotro.landing.activity.classcircle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.NewMsgAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.ClazzNewMsg;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.refreshlayout.ClassicsFooter;
import com.velvotro.landing.view.refreshlayout.ClassicsHeader;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈新消息
 */
public class ClazzNewMsgActivity extends BaseActivity {

    private static final String TAG = ClazzNewMsgActivity.class.getSimpleName();

    /**
     * Intent extra key for the time sent to the server as lastTime; initData reads it once and
     * every page request sends it unchanged.
     */
    public static final String LAST_TIME = "last_time";
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.msgLayout)
    private SmartRefreshLayout msgLayout;
    @InjectView(R.id.msgListView)
    private ListView msgListView;
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;

    /**
     * Read from the "group_id" extra and 0 when that extra is absent; it is sent as cId and also
     * given to the adapter.
     */
    private long cId;
    private long lastTime;

    /**
     * 加载更多 时间戳
     */
    private long beforeTime = 0;

    /**
     * Owned by the activity and passed to NewMsgAdapter by reference; pages are only appended,
     * never cleared, so notifyDataSetChanged after addAll is enough to show them.
     */
    private List<ClazzNewMsg> msgList = new ArrayList<ClazzNewMsg>();
    private NewMsgAdapter newMsgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clazz_new_msg_activity);

        // initData has to run before initList, because the adapter is built with cId.
        initData();
        initTitle();
        initRefreshLayout();
        initList();
        requestMsg();
    }

    private void initData() {
        cId = getIntent().getLongExtra("group_id", 0l);
        lastTime = getIntent().getLongExtra(LAST_TIME, 0l);
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ClazzNewMsgActivity.this.finish();
            }
        });
        title.setText("新消息");
    }

    private void initRefreshLayout() {
        // Pull-to-refresh is off and auto load-more is off, so the next page is fetched only when
        // the user pulls the footer, which calls requestMsg again.
        msgLayout.setEnableRefresh(false);
        msgLayout.setEnableLoadMore(true);
        msgLayout.setEnableAutoLoadMore(false);
        msgLayout.setRefreshHeader(new ClassicsHeader(this));
        msgLayout.setRefreshFooter(new ClassicsFooter(this));
        msgLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestMsg();
            }
        });
    }

    private void initList() {
        newMsgAdapter = new NewMsgAdapter(this, msgList, cId);
        initEmptyView();
        msgListView.setAdapter(newMsgAdapter);
        // noDataLayout is shown while msgList is empty, for example when the very first page comes
        // back with nothing.
        msgListView.setEmptyView(noDataLayout);
    }

    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_xx_nodate);
        noDataText.setText("暂无消息");
    }

    private void requestMsg() {
        BaseHttpTask task = new BaseHttpTask(ClazzNewMsgActivity.this, true, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // RESULT_OK is set on every successful request, even one that returns no messages.
                ClazzNewMsgActivity.this.setResult(RESULT_OK);
                msgLayout.finishLoadMore();
                // Unchecked cast; it holds because dataCallback returns the result of
                // JsonEntityUtils.getNewMsgList.
                List<ClazzNewMsg> tempMsgList = (List<ClazzNewMsg>) results.getObject();
                if (!Validators.isEmpty(tempMsgList)) {
                    // The next page starts after the last item here: if its time is 1500, the next
                    // request sends beforeTime=1500, while the first request sends 0.
                    beforeTime = tempMsgList.get(tempMsgList.size() - 1).getTime();
                    LogUtils.debug(TAG, "刷新beforeTime：" + beforeTime);
                    msgList.addAll(tempMsgList);
                    newMsgAdapter.notifyDataSetChanged();
                    // A page smaller than 10 counts as the last one: 7 items are appended and
                    // load-more is switched off, but exactly 10 leaves it on, and the next pull
                    // may return an empty page that reaches the else branch.
                    if (tempMsgList.size() < 10) {
                        LogUtils.debug(TAG, "数据已经加载完全");
                        msgLayout.setNoMoreData(true);
                        msgLayout.setEnableLoadMore(false);
                    }
                } else {
                    LogUtils.debug(TAG, "数据已经加载完全");
                    msgLayout.setNoMoreData(true);
                    msgLayout.setEnableLoadMore(false);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // A toast appears only when the server supplied a message; beforeTime is left
                // unchanged, so the next pull asks for the same page again.
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(ClazzNewMsgActivity.this, results.getMessage());
                }
                // Passing false ends the footer's loading state as a failed load.
                msgLayout.finishLoadMore(false);
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject responseObj) throws JSONException {
                // The value returned here is what the success callback reads back through
                // results.getObject().
                return JsonEntityUtils.getNewMsgList(responseObj);
            }
        });
        // The base address comes from the logged-in user's website config, with the message list
        // path appended.
        String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/list4Me.htm";
        Params param = new Params(url);
        Map<String, Object> data = new HashMap<>();
        data.put("beforeTime", beforeTime);
        data.put("cId", cId);
        data.put("lastTime", lastTime);
        data.put("pType", getLoginedUser().getUserType().getValue());
        // The first Params carries the URL and the second carries the form fields: the paging
        // cursor, the group, the last time and the user type value.
        Params params = new Params(data);
        task.execute(param, params);
    }
}
