/*
 * Shows the signed-in user's home message feed, with a horizontal row of channel tabs above a
 * paged XRecyclerView of messages for the selected tab. loadLocalData rebuilds tags, channels and
 * tabs from local DAOs, then calls setSelector and loadMsg to fill the list one page at a time.
 * requestChannels asks the server for the channel list, throttled by a time stored in NoticeDB,
 * and on success reloads from page one of the first tab. currentTab, currentPageNo, mChannel and
 * msgCount are shared state set by setSelector and read by loadMsg and the load-more listener. The
 * activity drives refreshes and the socket indicator through callByActivity.
 */
package com.velvotro.landing.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velvotro.landing.R;
import com.velvotro.landing.adapter.ContentAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.ChannelDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgDao;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.db.TagDao;
import com.velvotro.landing.entity.ContentChannel;
import com.velvotro.landing.entity.ContentItem;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 主页消息流界面：顶部为频道tab，下方recyclerView分页显示当前频道的消息
 */
public class FragmentNewMsg extends BaseFragment {

    private static final String TAG = FragmentNewMsg.class.getSimpleName();

    /**
     * Counted in minutes, because requestChannels passes it to DateUtils.addMinute.
     */
    public final int NEED_TO_LOADDATA_INTERVAL = 60;

    //频道项目的名称，是显示在tab横向滑动栏里头的
    private List<String> channelTitles = new ArrayList<String>();
    private List<TextView> channelViews = new ArrayList<TextView>();

    //界面控件
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;
    @InjectView(R.id.channelTabs)
    private LinearLayout channelTabs;
    @InjectView(R.id.recyclerView)
    private XRecyclerView recyclerView;
    @InjectView(R.id.noDataText)
    private TextView noDataText;
    @InjectView(R.id.emptyView)
    private TextView emptyView;
    @InjectView(R.id.recyclerViewLayout)
    private LinearLayout recyclerViewLayout;
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    @InjectView(R.id.socketStatus)
    private ProgressBar socketStatus;

    //消息数据相关
    private List<ContentItem> msgList = new ArrayList<ContentItem>();
    /**
     * Index into both channelList and channelViews; these stay aligned because both are built in
     * the same order.
     */
    private int currentTab = 0;
    private int currentPageNo = 1;
    /**
     * Total stored messages for the selected channel, set by setSelector and compared with
     * msgList.size() to decide whether more pages remain.
     */
    private int msgCount = 0;
    private LinearLayoutManager mLinearLayoutManager;//线性布局
    private ContentAdapter contentAdapter;
    /**
     * Runs the delayed load-more work; its pending callbacks are removed in onDestroy.
     */
    private final Handler loadMoreHandler = new Handler();

    //dao
    private ChannelDao mChannelDao = DBManager.getChannelDao();
    private TagDao mTagDao = DBManager.getTagDao();
    private MsgDao msgDao = DBManager.getMsgDao();

    private List<ContentChannel> channelList = new ArrayList<ContentChannel>();
    private ContentChannel mChannel;
    private Map<String, String> tagMaps = new HashMap<String, String>();

    private NoticeDB mNoticeDB;
    /**
     * Kept only in this fragment instance, so a new instance always requests at least once.
     */
    private boolean hasRequest = false; //是否请求过频道列表
    /**
     * Lets a recreated view restore the last tab and page instead of starting again at tab 0, page
     * 1.
     */
    private boolean hasLoad = false;    //是否加载过

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        //取消主页的新消息通知
        getNotificationManager().cancel(1314312973);
        LogUtils.debug(TAG, "onCreate end");
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending load-more runnable so it cannot run after recyclerView is destroyed
        // and set to null.
        loadMoreHandler.removeCallbacksAndMessages(null);
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
        LogUtils.debug(TAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_msg_flow, container, false);
        ViewUtils.inject(this, view);
        LogUtils.debug(TAG, "onCreateView");
        initView();
        LogUtils.debug(TAG, "onCreateView end");
        return view;
    }

    private void initView() {
        initHeader();
        initData();

        if (hasLoad) {
            loadLocalData(currentTab, currentPageNo);
        } else {
            loadLocalData(0, 1);// 这里主要是------>初始化频道标题、内容列表
            hasLoad = true;
        }

        /*去服务器获取最新的频道列表*/
        requestChannels();
    }

    /**
     * 请求消息频道列表数据；已请求过时，距上次请求满一小时才再次请求
     * 请求成功后重新加载频道，并显示第一个频道的消息列表
     */
    private void requestChannels() {
        /*是否每一次进入界面都去请求服务器* start*/
        if (hasRequest) {
            // If no time is stored, the default is the current time, so the request is skipped for
            // the next interval.
            String lastInTime = getNoticeDB().getStringValue("last.request.channel.time", DateUtils.date2StringBySecond(new Date()));
            Date lastInDate = DateUtils.string2DateTime(lastInTime);
            Date nextTime = DateUtils.addMinute(lastInDate, NEED_TO_LOADDATA_INTERVAL);
            // If the stored time is T, the request goes ahead only once the current time is later
            // than T plus 60 minutes; otherwise the method returns here.
            if (nextTime.before(new Date())) {
            } else {
                return;
            }
        }
        /*是否每一次进入界面都去请求服务器* end*/

        long version = mNoticeDB.getLongValue("channel.list.version");//本地数据库存储的频道列表版本号
        // The version is read before the task starts and is captured by the data callback below.
        BaseHttpTask task = new BaseHttpTask(getContext(), true, true);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // Marks the request as done and stamps the current time for the throttle check,
                // then shows page one of the first tab with whatever the data callback stored.
                hasRequest = true;
                getNoticeDB().setStringValue("last.request.channel.time", DateUtils.date2StringBySecond(new Date()));
                currentPageNo = 1;
                loadLocalData(0, 1);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(getContext(), result.getMessage());
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                // Parses the server JSON with the user's id and type, the notice store and the
                // local version read above.
                return JsonEntityUtils.getChannelList(result, String.valueOf(getLoginedUser().getLdUserId()),
                        getLoginedUser().getUserType().getValue(), mNoticeDB, version);
            }
        });

        // The request goes to the user's configured open URL, sending owner type, user id, the
        // local channel-list version and the area code.
        String httpUrl = getLoginedUser().getWebsiteConfig().getOpenUrl() + "/channel/getChannelList.htm";
        Params urlParams = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        paramsMap.put("userId", getLoginedUser().getJytUserId());
        paramsMap.put("version", String.valueOf(version));
        paramsMap.put("mapCode", AreaPackageConfig.getAreaType());

        Params dataParams = new Params(paramsMap);
        task.execute(urlParams, dataParams);
    }

    private void initHeader() {
        title.setText("主页");
    }

    private void initData() {
        noDataText.setText("暂无数据");
        emptyView.setText("暂无数据");
        mNoticeDB = getNoticeDB();
    }

    private void loadLocalData(int position, int pageNum) {
        /*加载该群组下个人的tag标签* start*/
        tagMaps.clear();
        // tagMaps is refilled in place rather than replaced, so the map handed to ContentAdapter
        // is always the current one.
        Map<String, String> localMap = mTagDao.getTagMap(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue());
        tagMaps.putAll(localMap);
        /*加载该群组下个人的tag标签* end*/

        /*加载该群组下的频道列表数据* start*/
        List<ContentChannel> localChannels = mChannelDao.getChannels(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue());
        channelList.clear();
        channelList.addAll(localChannels);
        /*加载该群组下的频道列表数据* end*/

        /*往频道列表数据中插入“全部”数据* start*/
        List<String> channelNames = new ArrayList<String>();
        // The synthetic "全部" entry is added only when real channels exist. For example, channels A
        // and B give titles [全部, A, B] and channelList [全部, A, B], keeping tab index i aligned
        // with channelList index i.
        if (!Validators.isEmpty(localChannels)) {
            channelNames.add("全部");
            for (ContentChannel channel : localChannels) {
                channelNames.add(channel.getChannelName());
            }

            ContentChannel channel = new ContentChannel();
            channel.setOwnerId(String.valueOf(getLoginedUser().getLdUserId()));
            channel.setUserType(getLoginedUser().getUserType().getValue());
            // The id -1 marks the synthetic channel, which has no stored row; isSelectAll
            // recognises it by name instead.
            channel.setChannelId(-1L);
            channel.setDisplayOrder(0);
            channel.setChannelName("全部");
            channelList.add(0, channel);
        }
        /*往频道列表数据中插入“全部”数据* end*/

        /*截取出频道标题数据* start*/
        channelTitles.clear();
        if (!Validators.isEmpty(channelNames)) {
            channelTitles.addAll(channelNames);
        }
        /*截取出频道标题数据* end*/

        /*如果没有频道数据时，隐藏频道标签布局，显示“暂无数据”布局* start*/
        if (Validators.isEmpty(channelTitles)) {
            tabScrollView.setVisibility(View.GONE);
            recyclerViewLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        /*如果没有频道数据时，隐藏频道标签布局，显示“暂无数据”布局* end*/

        else {      //如果有频道数据时，要看消息列表，是否有消息，然后分别显示消息或无消息界面
            tabScrollView.setVisibility(View.VISIBLE);
            recyclerViewLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            // The order matters: initTab fills channelViews before setSelector recolours them, and
            // setSelector sets mChannel and msgCount before loadMsg reads them.
            initTab();
            initRecyclerView();/*recyclerview初始化*/

            setSelector(position);
            loadMsg(isSelectAll(), pageNum);
        }
    }

    /**
     *初始化tab，动态添加view数据
     * 设置监听
     */
    private void initTab() {
        // Clears both the stored views and the row of tabs so a reload does not stack old tabs on
        // top of new ones.
        channelViews.clear();
        channelTabs.removeAllViews();
        for (int i = 0; i < channelTitles.size(); i++) {
            LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_title_item, null);
            TextView textView = (TextView) tabLayout.findViewById(R.id.textView);
            textView.setText(channelTitles.get(i));
            // Copied to a final local so each click listener selects its own tab index.
            final int id = i;
            tabLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelector(id);
                    // Switching tabs always starts again at page one, which clears the list in
                    // loadMsg.
                    currentPageNo = 1;
                    loadMsg(isSelectAll(), currentPageNo);
                }
            });
            channelTabs.addView(tabLayout);
            channelViews.add(textView);
        }
    }


    private void setSelector(int id) {
        currentTab = id;
        // The count is queried once per selection, so loadMsg's check for more pages compares
        // against the total at selection time.
        mChannel = channelList.get(currentTab);
        msgCount = msgDao.getContentsCount(String.valueOf(getLoginedUser().getLdUserId()),
                getLoginedUser().getUserType().getValue(), isSelectAll(), String.valueOf(mChannel.getChannelId()));
        // The selected tab is drawn at 16 with the head colour; every other tab is drawn at 14
        // with the grey colour.
        for (int i = 0; i < channelTitles.size(); i++) {
            if (i == currentTab) {
                channelViews.get(i).setTextColor(getResources().getColor(R.color.color_head));
                channelViews.get(i).setTextSize(16);
            } else {
                channelViews.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                channelViews.get(i).setTextSize(14);
            }
        }
    }

    /**
     * 初始化recyclerview
     *      包括adapter，布局，监听
     */
    private void initRecyclerView() {
        // The adapter shares msgList and tagMaps by reference, so loadMsg changes the list in
        // place and then notifies.
        contentAdapter = new ContentAdapter(getContext(), msgList, tagMaps);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(contentAdapter);
        // Only load-more is used; the empty onRefresh is never reached because pull-to-refresh is
        // disabled.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setFootViewText("正在加载...", "已加载全部");
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The next page loads after a two-second delay; the page number is advanced only
                // when the runnable runs.
                loadMoreHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pageNum = ++currentPageNo;
                        LogUtils.debug(TAG, "加载更多：" + pageNum);
                        loadMsg(isSelectAll(), pageNum);
                    }
                }, 2 * 1000);
            }
        });
    }

    private boolean isSelectAll() {
        // Before any tab is selected there is no channel, so this returns false.
        if (mChannel == null) {
            return false;
        }
        String name = mChannel.getChannelName();
        return "全部".equals(name);

    }

    /**
     * 分页加载数据库中当前频道的消息列表
     *
     * @param isSelectAll 当前是否选中“全部”频道
     */
    private void loadMsg(boolean isSelectAll, int pageNum) {
        // With no channel selected and not on "全部", the list is emptied and only the empty state
        // is shown.
        if (!isSelectAll && mChannel == null) {
            msgList.clear();
            checkData();
        } else {
            // Page one replaces the list; later pages are appended to what is already shown.
            if (pageNum == 1) {
                msgList.clear();
            }
            LogUtils.debug(TAG, "频道名称：" + mChannel.getChannelName() + "，频道id：" + mChannel.getChannelId() + "，是否是全部频道：" + isSelectAll
                    + "，第几页：" + pageNum + "，当前频道总共：" + msgCount + "条消息");
            List<ContentItem> localList = msgDao.getContents(String.valueOf(getLoginedUser().getLdUserId()),
                    getLoginedUser().getUserType().getValue(), isSelectAll, String.valueOf(mChannel.getChannelId()), pageNum);
            LogUtils.debug(TAG, "数据库查询的消息长度：" + localList.size() + "，加载之前的大小：" + msgList.size());
            msgList.addAll(localList);
            LogUtils.debug(TAG, "加载之后的大小：" + msgList.size());
            // On page one the list also scrolls back to the top, so a tab switch does not keep the
            // previous scroll position.
            if (pageNum == 1) {
                contentAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                contentAdapter.notifyDataSetChanged();
            }
            checkData();
            // Ends the footer's loading state before deciding whether more pages exist.
            recyclerView.loadMoreComplete();
            //处理加载全部
            if (msgList.size() >= msgCount) {
                recyclerView.setNoMore(true);
            } else {
                recyclerView.setNoMore(false);
            }
        }
    }

    private void checkData() {
        if (Validators.isEmpty(msgList)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收Activity发送过来的消息
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        LogUtils.debug(TAG, "command = " + command);
        // frameHead is set only by injection in onCreateView, so null means the views do not exist
        // yet; the command is ignored and true is returned.
        if (frameHead == null) {
            return true;
        }
        if (CommandEnum.MSG_FLOW_REFRESH.getValue() == command) {
            boolean needRefresh = false;
            if (data != null) {
                // The first extra argument tells whether to reset to tab 0; with no arguments the
                // current tab is kept.
                needRefresh = (Boolean) data[0];
            }
            LogUtils.debug(TAG, "needRefresh：" + needRefresh);
            currentPageNo = 1;
            // Both branches reload from page one; only the tab that gets reselected differs.
            if (needRefresh) {
                currentTab = 0;
                loadLocalData(0, 1);
            } else {
                loadLocalData(currentTab, 1);
            }
        } else  if(CommandEnum.SOCKET_READY.getValue() == command){
            LogUtils.debug(TAG, "网络状态 = " + CommandEnum.SOCKET_READY.getNameValue());
            showSocketStatus(true);
        } else if(CommandEnum.SOCKET_ERROR.getValue() == command){
            LogUtils.debug(TAG, "网络状态 = " + CommandEnum.SOCKET_ERROR.getNameValue());
            showSocketStatus(false);
        }
        return super.callByActivity(command, data);
    }

    /**
     * The progress bar is shown while the socket reports an error and hidden once it is ready; it
     * is skipped if the view has not been injected.
     */
    private void  showSocketStatus(boolean isConnect){
        if(socketStatus != null){
            if(isConnect){
                socketStatus.setVisibility(View.GONE);
            } else {
                socketStatus.setVisibility(View.VISIBLE);
            }
        }
    }


}
