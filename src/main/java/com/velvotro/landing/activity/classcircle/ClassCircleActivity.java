/*
 * Shows a class's feed of shares in a ListView, with six filter tabs, pull-to-refresh and paged
 * load-more. Selecting a tab through setSelector first shows the rows cached in ClazzShareDao for
 * that tab, then getCircleList fetches from the server. A refresh replaces the list and rewrites
 * the cache, while load-more appends rows older than loadTime. classCircleItemList is the list
 * shared by the adapter, by the two broadcast receivers that delete or update single shares, and
 * by the paging code. Teachers also get a popup for posting new items, and a successful post
 * brings the screen back to the first tab with fresh data.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.AddressClazzBookActivity;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.adapter.classcircleadapter.ClassCircleAdapter;
import com.velvotro.landing.adapter.classcircleadapter.ClassCircleItem;
import com.velvotro.landing.adapter.classcircleadapter.ParamWraper;
import com.velvotro.landing.asynctask.AccessTokenTask;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.ClazzShareDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.refreshlayout.ClassicsFooter;
import com.velvotro.landing.view.refreshlayout.ClassicsHeader;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 班级圈
 */
public class ClassCircleActivity extends BaseActivity {
    private static final String TAG = ClassCircleActivity.class.getSimpleName();

    /**
     * Request code for the posting screens opened from the popup; a RESULT_OK under it makes
     * onActivityResult reselect tab 0 so the new item is fetched.
     */
    private final static int REFRESH_ALL_TAB = 2222;

    /**
     * Request code for ClazzNewMsgActivity; a RESULT_OK under it hides the new-message banner.
     */
    private final static int REQUEST_NEW_MSG_LIST = 200;    //获取新消息列表

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn1)
    private ImageView addressBookImg;
    @InjectView(R.id.rightBtn2)
    private ImageView settingImg;
    @InjectView(R.id.rightBtnArea1)
    private LinearLayout addressBook;
    @InjectView(R.id.rightBtnArea2)
    private LinearLayout setting;
    @InjectView(R.id.all_function)
    private ImageView allFunction;
    @InjectView(R.id.class_circle)
    private RelativeLayout classCircle;
    /**
     * Banner that requestUnReadMsgCount shows when the server reports unread messages; every
     * successful list load hides it again first.
     */
    @InjectView(R.id.newMsgLayout)
    private RelativeLayout newMsgLayout;
    @InjectView(R.id.newMsgTv)
    private TextView newMsgTv;

    @InjectView(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @InjectView(R.id.class_circle_list)
    private ListView circleList;

    @InjectView(R.id.bianxianTabTView)
    private TextView bianxianTab;
    @InjectView(R.id.allTabTView)
    private TextView allTab;
    @InjectView(R.id.noticeTabTView)
    private TextView noticeTab;
    @InjectView(R.id.homeworkTabTView)
    private TextView homeworkTab;
    @InjectView(R.id.gradeTabTView)
    private TextView gradeTab;
    @InjectView(R.id.fengcaiTabTView)
    private TextView fengcaiTab;
    /**
     * Statistics icon used by tab 5: it is shown when that tab has rows, slid out and back by the
     * scroll listener, and opens the statistics web page when tapped.
     */
    @InjectView(R.id.expStatView)
    private ImageView expStatView;

    //新消息最近时间
    private long lastTime;

    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;

    /**
     * Creation time of the last share in the most recent non-empty response, starting at 0;
     * load-more sends it as cTime so the server returns the next older page.
     */
    private long loadTime = 0;
    /**
     * Class id from the group_id extra, 0 when the extra is absent; it is sent as cId in every
     * request and is the key for cached shares and members.
     */
    private long classId;

    /**
     * Tab views in index order 0 all, 1 notice, 2 homework, 3 grade, 4 fengcai, 5 bianxian;
     * setSelector and the tab type used as a cache key rely on this order.
     */
    ArrayList<TextView> textViewList = new ArrayList<TextView>();

    private Clazz clazz;
    private LoginedUser loginedUser;
    private String className;
    /**
     * Bundle of refresh layout, class id, user and class that is handed to the adapter on creation
     * and on every data change.
     */
    private ParamWraper paramWraper;
    private BroadcastReceiver deleteShareReceiver;
    private BroadcastReceiver updatePraiseReceiver;

    /**
     * Created by the first setClassCircleAdapter call. It is already non-null after initView,
     * because setSelector(0) reaches setClassCircleAdapter through loadLocalData, so the receivers
     * can call it directly.
     */
    private ClassCircleAdapter classCircleAdapter = null;

    private ClazzShareDao clazzShareDao = DBManager.getClazzShareDao();
    private ClazzDao clazzDao = DBManager.getClazzDao();
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();
    private List<ClazzMember> clazzMemberList;  //班级成员列表

    /**
     * Rows currently shown, owned by this activity: refreshes clear and refill it, load-more
     * appends to it, and the receivers edit it in place before notifying the adapter.
     */
    private List<ClassCircleItem> classCircleItemList = new ArrayList<ClassCircleItem>();

    /**
     * Per-user key-value store built in initData; here it holds the cached access token and the
     * time it stays valid until.
     */
    private NoticeDB noticeDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle);
        initView();
    }

    private PopupWindow popupWindowMore;

    /**
     * Order matters: getIntentExtra sets classId and clazz for initData, initHead needs className,
     * and setSelector(0) needs the tab list filled by initWidget and the user and wrapper set by
     * initData.
     */
    private void initView() {
        getIntentExtra();
        initData();
        initBroadcastReceiver();
        initHead();
        initWidget();
        setSelector(0);
        // The banner opens the new-message list starting from the lastTime reported by the count
        // request; that screen's result is then used to hide the banner.
        newMsgLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassCircleActivity.this, ClazzNewMsgActivity.class);
                intent.putExtra("last_time", lastTime);
                intent.putExtra("group_id", classId);
                startActivityForResult(intent, REQUEST_NEW_MSG_LIST);
            }
        });
    }

    /**
     * Registers two receivers that keep the shown list in step with deletions and praise or
     * comment changes made on other screens; both are unregistered in onDestroy.
     */
    private void initBroadcastReceiver() {
        deleteShareReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The sender puts the changed share under the clazzShare extra; a broadcast
                // without it is ignored.
                ClazzShare clazzShare = (ClazzShare) intent.getSerializableExtra("clazzShare");
                if (clazzShare != null) {
                    // Iterates over a copy because matching rows are removed from
                    // classCircleItemList inside the loop, and removing from the list being
                    // iterated would throw a ConcurrentModificationException.
                    ArrayList<ClassCircleItem> copyList = new ArrayList<>(classCircleItemList);
                    for (ClassCircleItem classCircleItem : copyList) {
                        ClazzShare share = classCircleItem.getClassShare();
                        // A row matches only when share id, user type, owner id and share type all
                        // agree, so shares of different kinds or owners with the same id are kept
                        // apart.
                        if (clazzShare.getShareId() == share.getShareId() && clazzShare.getUserType() == share.getUserType() && clazzShare.getOwnerId() == share.getOwnerId() && clazzShare.getShareType() == share.getShareType()) {
                            classCircleItemList.remove(classCircleItem);
                            // The deleted share is also removed from the local cache, so a later
                            // loadLocalData does not bring it back.
                            clazzShareDao.deleteShareSingle(share);
                        }
                    }
                    classCircleAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                    // On tab 5 the statistics icon is hidden once the last row is gone, matching
                    // what setClassCircleAdapter does for an empty list.
                    if (tabTypeSelect == 5 && Validators.isEmpty(classCircleItemList) ) {
                        expStatView.setVisibility(View.GONE);
                    }
                }
            }
        };
        registerReceiver(deleteShareReceiver, new IntentFilter(Constants.CLAZZ_SHARE_DELETE));
        updatePraiseReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ClazzShare clazzShare = (ClazzShare) intent.getSerializableExtra("clazzShare");
                if (clazzShare != null) {
                    ArrayList<ClassCircleItem> copyList = new ArrayList<>(classCircleItemList);
                    for (ClassCircleItem classCircleItem : copyList) {
                        ClazzShare share = classCircleItem.getClassShare();
                        if (clazzShare.getShareId() == share.getShareId() && clazzShare.getUserType() == share.getUserType() && clazzShare.getOwnerId() == share.getOwnerId() && clazzShare.getShareType() == share.getShareType()) {
                            // The index comes from the copy; it is also valid in
                            // classCircleItemList because this receiver never changes the list's
                            // size.
                            int position = copyList.indexOf(classCircleItem);
                            // Only the praise count, the praise flag and the comment count are
                            // copied from the broadcast share; the other fields of the shown row
                            // stay as they were.
                            share.setZanNum(clazzShare.getZanNum());
                            share.setIsZan(clazzShare.getIsZan());
                            share.setCommentNum(clazzShare.getCommentNum());
                            classCircleItem.setClassShare(share);
                            classCircleItemList.set(position, classCircleItem);
                        }
                    }
                    classCircleAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                }
            }
        };

        registerReceiver(updatePraiseReceiver, new IntentFilter(Constants.CLAZZ_SHARE_PRAISE_AND_COMMENT_UPDATE));
    }

    /**
     * Fills the empty view with the no-message icon and text; it is called once, when the adapter
     * is first created.
     */
    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        // 设置无消息图标
        noDataImage.setBackgroundResource(R.drawable.img_xx_nodate);
        // 设置提示语
        noDataText.setText("暂无消息");
    }

    /**
     * Requires classId and clazz from getIntentExtra. The member list is read once here and later
     * handed to the address book screen.
     */
    private void initData() {
        loginedUser = getLoginedUser();
        paramWraper = new ParamWraper();
        paramWraper.classCircleListView = refreshLayout;
        paramWraper.groupId = classId;
        paramWraper.loginedUser = loginedUser;
        paramWraper.clazz = clazz;
        clazzMemberList = clazzMemberDao.getMembersByCid(classId, false);

        // The store is keyed by the user id and user type, so different accounts on the same
        // device keep separate tokens.
        noticeDB = new NoticeDB(this, String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue());
    }

    private void initWidget() {

        initRefreshLayout();

        initTab();

        // The popup is built once here and reused every time the add button is tapped.
        initPopWindow();
    }

    /**
     * 初始化班级动态列表
     */
    private void initCircleList() {

        // 统计报表图标随列表滚动隐藏或显示
        BitmapFactory.Options ops = new BitmapFactory.Options();

        // Decodes the icon drawable only to read its pixel width, which is the distance the slide
        // animation moves the icon.
        BitmapFactory.decodeResource(getResources(), R.drawable.img_tjbb, ops);
        expStatViewWidth = ops.outWidth;
        // The listener tracks whether the user is scrolling and compares the first visible
        // position with the one recorded when scrolling last stopped, to tell which way the list
        // moved.
        circleList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                    case SCROLL_STATE_IDLE:
                        // 当停止滚动时记录最后可见的item
                        lastVisibleItemPosition = view.getFirstVisiblePosition();
                        scrollFlag = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次
                if (scrollFlag) {
                    // Scrolling up slides the icon in from its width to 0, and scrolling down
                    // slides it out; toShow and toHide make each slide run once per change of
                    // direction. Example with width 120: at rest on row 3, scrolling down to 4
                    // runs 0 to 120. The list then stops on 5, and scrolling up to 4 runs 120 to
                    // 0.
                    if (firstVisibleItem < lastVisibleItemPosition && toShow) {
                        imgTranslateAnimation(expStatViewWidth, 0);
                        toShow = false;
                        toHide = true;
                    } else if (firstVisibleItem > lastVisibleItemPosition && toHide) {
                        imgTranslateAnimation(0, expStatViewWidth);
                        toHide = false;
                        toShow = true;
                    }
                }
            }
        });
    }

    /**
     * Pixel width of the statistics icon drawable, set in initCircleList.
     */
    private int expStatViewWidth;
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;
    /**
     * Both flags start true, so the first scroll in either direction animates; after that, a hide
     * can only follow a show and a show can only follow a hide.
     */
    private boolean toHide = true;
    private boolean toShow = true;
    /**
     * 图标隐藏或显示动画
     * @param fromDelta
     * @param toDelta
     */
    private void imgTranslateAnimation(float fromDelta, float toDelta) {
        // Moves only along the x axis; setFillAfter keeps the icon at its end position, so a
        // hidden icon stays off to the right until the reverse slide.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromDelta, toDelta, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(800);
        expStatView.setAnimation(translateAnimation);
        expStatView.startAnimation(translateAnimation);
    }

    /**
     * Shows the cached rows for this user, class and tab index immediately, before the network
     * reply arrives; an empty cache leaves the list empty and shows the empty view.
     */
    private void loadLocalData(int tabType) {
        List<ClassCircleItem> circleItemList = clazzShareDao.getClazzItemByOwnerId(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), classId, tabType);
        classCircleItemList.clear();
        if (!Validators.isEmpty(circleItemList)) {
            classCircleItemList.addAll(circleItemList);
        }

        setClassCircleAdapter(circleItemList);

    }

    /**
     * type is the share type sent as mType (0 for all), tabType is the tab index used as the cache
     * key, and endTime is only sent when isRefresh is false. Success and failure both end
     * refreshLayout's refresh and load-more states.
     */
    private void getCircleList(final int type, final int tabType, long endTime, final boolean isRefresh) {
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The banner is hidden on every successful load; for a refresh of tab 0, the count
                // request below may show it again.
                newMsgLayout.setVisibility(View.GONE);
                if (tabType == 0 && isRefresh) {
                    requestUnReadMsgCount();
                }
                List<ClazzShare> clazzShares = (List<ClazzShare>) result.getObject();
                if (!Validators.isEmpty(clazzShares)) {
                    // The last element is taken as the oldest, so the next load-more continues
                    // from its creation time.
                    loadTime = clazzShares.get(clazzShares.size() - 1).getCreationTime();

                    if (isRefresh) {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.setEnableLoadMore(true);

                        // A page shorter than 10 is treated as the last page. For example, 7
                        // shares turn off load-more and show the no-more-data footer, while
                        // exactly 10 leave load-more on.
                        if (clazzShares.size() < 10) {
                            refreshLayout.setNoMoreData(true);
                            refreshLayout.setEnableLoadMore(false);
                            refreshLayout.finishLoadMoreWithNoMoreData();

                        }
                        // A refresh rewrites this tab's cache with the new first page, so the next
                        // switch to the tab shows that page immediately.
                        clazzShareDao.addShare(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), classId, tabType, clazzShares);
                        List<ClassCircleItem> classCircleItems = ClassCircleHelper.getClassCircleItemList(clazzShares);
                        classCircleItemList.clear();
                        if (!Validators.isEmpty(classCircleItems)) {
                            classCircleItemList.addAll(classCircleItems);
                        }
                        setClassCircleAdapter(classCircleItems);
                    } else {
                        if (clazzShares.size() < 10) {
                            refreshLayout.setNoMoreData(true);
                            refreshLayout.setEnableLoadMore(false);
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        List<ClassCircleItem> classCircleMoreItems = ClassCircleHelper.getClassCircleItemList(clazzShares);
                        if (!Validators.isEmpty(classCircleMoreItems)) {
                            classCircleItemList.addAll(classCircleMoreItems);
                        }
                        // Load-more results are appended to the shown list only; they are never
                        // written to the cache.
                        setClassCircleAdapter(classCircleItemList);
                    }
                } else {
                    // An empty reply ends paging. On a refresh it also clears the list so the
                    // empty view appears, while an empty load-more keeps the rows already shown.
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    if (isRefresh) {
                        classCircleItemList.clear();
                    }
                    setClassCircleAdapter(classCircleItemList);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the server message is shown and both indicators end in the failed
                // state; the shown list is left unchanged.
                ToastUtils.displayTextShort(ClassCircleActivity.this, result.getMessage());
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Converts the raw JSON on the task's side; successCallback then reads the result
                // as a List of ClazzShare.
                return JsonEntityUtils.getCircleItemList(jsonObject, classId, loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), tabType);
            }
        });
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/messageList.htm";
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cId", classId);
        // cTime 0 asks for the newest page; otherwise it is the creation time of the oldest row
        // shown.
        paramsMap.put("cTime", isRefresh ? 0 : endTime);
        paramsMap.put("mType", type);
        paramsMap.put("pType", "" + getLoginedUser().getUserType().getValue());
        Params param2 = new Params(paramsMap);
        httpTask.execute(param1, param2);
    }

    /**
     * 获取新消息数量
     */
    private void requestUnReadMsgCount() {
        // Asks the server how many new messages this user has in the class. A nonzero count shows
        // the banner with that count and keeps lastTime for ClazzNewMsgActivity; a zero count or a
        // failure leaves the banner as it is.
        BaseHttpTask task = new BaseHttpTask(this, false, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                JSONObject jsonObject = (JSONObject) result.getObject();
                if (jsonObject != null) {
                    int count = jsonObject.getIntValue("count");
                    if (count != 0) {
                        newMsgLayout.setVisibility(View.VISIBLE);
                        lastTime = jsonObject.getLongValue("lastTime");
                        newMsgTv.setText(count + "条新消息");
                    }
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {

            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Passes the raw JSON straight through so successCallback can read count and
                // lastTime itself.
                return jsonObject;
            }
        });
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/count4Me.htm";
        Params params1 = new Params(httpUrl);
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("cId", classId); //班级ID
        // pType is sent as a number here, while getCircleList sends it as a string.
        paramMap.put("pType", getLoginedUser().getUserType().getValue());   //用户角色
        Params params2 = new Params(paramMap);
        task.execute(params1, params2);
    }

    /**
     * Creates the adapter on first use and afterwards just hands it the new list. On tab 5 it also
     * shows the statistics icon only when the list has rows.
     */
    private void setClassCircleAdapter(List<ClassCircleItem> circleItemList) {


        if (tabTypeSelect == 5) {// 表现tab
            if (!Validators.isEmpty(circleItemList)) {
                expStatView.setVisibility(View.VISIBLE);
            } else {
                expStatView.setVisibility(View.GONE);
            }
        }
        if (classCircleAdapter == null) {
            classCircleAdapter = new ClassCircleAdapter(this, paramWraper, circleItemList);

            initEmptyView();
            // The blank header view is added before setAdapter, which older ListView versions
            // require; with it in place, list positions are one higher than item indexes.
            circleList.addHeaderView(new View(this));
            // noDataLayout is shown whenever the adapter reports no rows.
            circleList.setEmptyView(noDataLayout);
            circleList.setAdapter(classCircleAdapter);
        } else {
            classCircleAdapter.notifyDataSetChanged(paramWraper, circleItemList);
        }
    }

    /**
     * Builds the posting popup. Notice, homework and elegance open SendNoticeActivity with a share
     * type and wait for a result, while grade and expression open their own screens without one.
     */
    private void initPopWindow() {
        final LinearLayout circle_popwindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.circle_popwindow, null);

        LinearLayout sendNotice = (LinearLayout) circle_popwindow.findViewById(R.id.send_notice_area);
        LinearLayout sendHomework = (LinearLayout) circle_popwindow.findViewById(R.id.send_homework_area);
        LinearLayout sendElegance = (LinearLayout) circle_popwindow.findViewById(R.id.send_elegance_area);
        LinearLayout sendExpression = (LinearLayout) circle_popwindow.findViewById(R.id.send_expression_area);
        LinearLayout sendGrade = (LinearLayout) circle_popwindow.findViewById(R.id.send_grade_area);

        sendNotice.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassCircleActivity.this, SendNoticeActivity.class);  //发布通知
                intent.putExtra("is_from_clazz_list", false);
                intent.putExtra("share_type", ShareTypeEnum.NOTICE.getValue());
                intent.putExtra("group_id", classId);
                // Dismissing runs the listener below, which restores the window's alpha before the
                // next screen opens.
                popupWindowMore.dismiss();
                startActivityForResult(intent, REFRESH_ALL_TAB);
            }

        });
        sendHomework.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassCircleActivity.this, SendNoticeActivity.class);
                intent.putExtra("is_from_clazz_list", false);
                intent.putExtra("share_type", ShareTypeEnum.HOME_WORK.getValue());
                intent.putExtra("group_id", classId);
                popupWindowMore.dismiss();
                startActivityForResult(intent, REFRESH_ALL_TAB);
            }
        });
        sendElegance.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassCircleActivity.this, SendNoticeActivity.class);
                intent.putExtra("is_from_clazz_list", false);
                intent.putExtra("share_type", ShareTypeEnum.ELEGANCE.getValue());
                intent.putExtra("group_id", classId);
                popupWindowMore.dismiss();
                startActivityForResult(intent, REFRESH_ALL_TAB);
            }
        });
        sendGrade.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //跳转到成绩模板
                Intent intent = new Intent(ClassCircleActivity.this, ScoreTutorialActivity.class);
                intent.putExtra("class_id", classId);
                startActivity(intent);
                popupWindowMore.dismiss();
            }
        });
        sendExpression.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //发布表现
                Intent intent = new Intent(ClassCircleActivity.this, SendExpressionActivity.class);
                intent.putExtra("classcircle_classid", classId);
                startActivity(intent);
                popupWindowMore.dismiss();
            }
        });

        // The popup width leaves 20dp on each side. For example, a 1080px-wide screen at 3px per
        // dp gives 1080 - 2*60 = 960px.
        int padding = (int) DisplayUtils.getPxByDp(20.0F);
        int width = DisplayUtils.getDisplayMetrics().widthPixels;
        popupWindowMore = new PopupWindow(circle_popwindow, (width - padding*2), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set together with setOutsideTouchable so that touching outside the popup
        // closes it.
        popupWindowMore.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        popupWindowMore.setOutsideTouchable(true);
        // Dismissal restores full window alpha, undoing the 0.5 dim applied when the popup is
        // shown.
        popupWindowMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams l = getWindow().getAttributes();
                l.alpha = 1f;
                getWindow().setAttributes(l);
            }
        });

        // Only teachers see the button that opens the popup.
        if (UserType.TEACHER.getValue() == loginedUser.getUserType().getValue()) {
            allFunction.setVisibility(View.VISIBLE);
        } else {
            allFunction.setVisibility(View.GONE);
        }
        allFunction.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                refreshLayout.closeHeaderOrFooter();
                if (popupWindowMore != null) {
                    int padding = (int) DisplayUtils.getPxByDp(20.0F);
                    // The popup is placed at the bottom centre of the root layout, lifted by the
                    // same 20dp.
                    popupWindowMore.showAtLocation(classCircle, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, padding);
                    WindowManager.LayoutParams l = getWindow().getAttributes();
                    l.alpha = 0.5f;
                    getWindow().setAttributes(l);
                }
            }
        });
    }

    /**
     * Index of the selected tab, -1 before the first selection; setClassCircleAdapter and the
     * delete receiver check it for tab 5.
     */
    private int tabTypeSelect = -1;
    private void initTab() {
        textViewList.add(allTab);
        textViewList.add(noticeTab);
        textViewList.add(homeworkTab);
        textViewList.add(gradeTab);
        textViewList.add(fengcaiTab);
        textViewList.add(bianxianTab);

        for (int i = 0; i < textViewList.size(); i++) {
            // The loop index is copied into a final local so that each listener selects its own
            // tab.
            final int id = i;
            textViewList.get(i).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    setSelector(id);
                }
            });
        }
    }

    /**
     * Highlights tab id and resets the others. For the selected tab it shows the cached rows,
     * starts a refresh, and binds the refresh and load-more listeners to that tab's share type.
     * Each call replaces the previous listeners, so pull and load-more always follow the latest
     * tab. An id outside 0 to 5 leaves every tab unhighlighted and loads nothing.
     */
    public void setSelector(int id) {

        if (textViewList.size() != 0) {

            for (int i = 0; i < textViewList.size(); i++) {

                if (id == i) {
                    textViewList.get(i).setBackgroundResource(R.drawable.img_nav_sel);
                    textViewList.get(i).setTextColor(getResources().getColor(R.color.color_head));
                    refreshLayout.closeHeaderOrFooter();
                    loadLocalData(i);
                    switch (i) {
                        case 0:
                            tabTypeSelect = 0;
                            expStatView.setVisibility(View.GONE);// 隐藏统计报表图标

                            expStatView.clearAnimation();
                            getCircleList(0, i, 0, true);
                            setRefreshLayout(0, i);
                            break;
                        case 1:
                            tabTypeSelect = 1;
                            expStatView.setVisibility(View.GONE);// 隐藏统计报表图标
                            expStatView.clearAnimation();

                            getCircleList(ShareTypeEnum.NOTICE.getValue(), i, 0, true);
                            setRefreshLayout(ShareTypeEnum.NOTICE.getValue(), i);
                            break;
                        case 2:
                            tabTypeSelect = 2;
                            expStatView.setVisibility(View.GONE);// 隐藏统计报表图标
                            expStatView.clearAnimation();
                            getCircleList(ShareTypeEnum.HOME_WORK.getValue(), i, 0, true);
                            setRefreshLayout(ShareTypeEnum.HOME_WORK.getValue(), i);
                            break;
                        case 3:
                            tabTypeSelect = 3;
                            expStatView.setVisibility(View.GONE);// 隐藏统计报表图标
                            expStatView.clearAnimation();
                            getCircleList(ShareTypeEnum.GRADE.getValue(), i, 0, true);
                            setRefreshLayout(ShareTypeEnum.GRADE.getValue(), i);
                            break;
                        case 4:
                            tabTypeSelect = 4;
                            expStatView.setVisibility(View.GONE);// 隐藏统计报表图标
                            expStatView.clearAnimation();
                            getCircleList(ShareTypeEnum.ELEGANCE.getValue(), i, 0, true);
                            setRefreshLayout(ShareTypeEnum.ELEGANCE.getValue(), i);
                            break;
                        case 5:
                            tabTypeSelect = 5;
                            // Installs the scroll listener and the click action that the
                            // statistics icon needs.
                            initCircleList();

                            expStatView.setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    gotoExpressionStatistics();
                                }
                            });

                            getCircleList(ShareTypeEnum.EXPRESSION.getValue(), i, 0, true);
                            setRefreshLayout(ShareTypeEnum.EXPRESSION.getValue(), i);
                            break;
                        default:
                            return;
                    }
                    // Jumps back to the top of the list for the newly selected tab.
                    circleList.setSelection(0);
                } else {
                    textViewList.get(i).setBackgroundResource(R.color.color_transparent);
                    textViewList.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        }

    }

    /**
     * Uses the cached token when its stored expiry time is not yet past and the token is
     * non-empty. Otherwise it requests a token through AccessTokenTask and opens the page in that
     * task's callback.
     */
    private void gotoExpressionStatistics() {



        if (noticeDB.getLongValue("wechat_access_token_time") >= System.currentTimeMillis() && !Validators.isEmpty(noticeDB.getStringValue("wechat_access_token", ""))) {
            gotoExpressionStatisticsWebView();
        } else {
            AccessTokenTask accessTokenTask = new AccessTokenTask(this, loginedUser);
            accessTokenTask.getAccessToken(new AccessTokenTask.DoCallBack() {
                @Override
                public void doCallBack() {
                    gotoExpressionStatisticsWebView();
                }
            });
        }
    }

    private void gotoExpressionStatisticsWebView() {
        // Reads the token from noticeDB at call time, so the page gets whatever is stored when the
        // callback runs.
        String accessToken = noticeDB.getStringValue("wechat_access_token");
        String url = paramWraper.loginedUser.getWebsiteConfig().getWeixinUrl() + "/performance/classStat.htm";
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accessToken", accessToken);// token

        paramsMap.put("cId", classId);// clazzId
        // The statistics URL on the weixin server is combined with the accessToken and cId
        // parameters.
        String resultUrl = HttpUtils.getLdParamsUrl(url, paramsMap);
        CommonWebViewActivity.showWebViewPageByUrl(this, resultUrl, null, true, false, false);
    }

    /**
     * Pull-to-refresh always reloads the first page. Load-more reads the loadTime field when it
     * fires, not when the listener is set, so it always continues from the latest page shown.
     */
    private void setRefreshLayout(final int type, final int tabType) {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getCircleList(type, tabType, 0, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getCircleList(type, tabType, loadTime, false);
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout.setNoMoreData(false);
        refreshLayout.setEnableLoadMore(true);
        // Auto load-more is off, so the next page loads only when the user pulls up the footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    private void getIntentExtra() {
        // A missing extra gives classId 0. If the class is not found locally for this user and
        // type, clazz stays null and className becomes an empty string.
        classId = getIntent().getLongExtra("group_id", 0);
        clazz = clazzDao.getClazzByIds(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), classId);
        className = clazz == null ? "" : clazz.getClassName();
    }

    private void initHead() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Going back always starts MainActivity and finishes this screen, rather than
                // returning to the screen that opened it.
                Intent intent = new Intent(ClassCircleActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        if (!Validators.isEmpty(className)) {
            title.setText(className);
        } else {
            title.setText("");
        }

        addressBookImg.setBackgroundResource(R.drawable.icon_head_txl);
        settingImg.setBackgroundResource(R.drawable.icon_head_set);
        settingImg.setVisibility(View.VISIBLE);

        settingImg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassCircleActivity.this, ClassServiceActivity.class);
                intent.putExtra("param.classid", classId);
                startActivity(intent);
            }
        });

        addressBook.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassCircleActivity.this, AddressClazzBookActivity.class);  //班级通讯录
                intent.putExtra("is_select_mode", false);
                intent.putExtra("group_name", className);
                intent.putExtra("group_id", classId);
                // The manager id falls back to 0 when the class was not found locally.
                intent.putExtra("master_pid", clazz == null ? 0L : clazz.getManagerPid());
                // The member list read in initData is passed whole as a Serializable extra.
                intent.putExtra("one_clazz_member_list", (Serializable) clazzMemberList);
                startActivity(intent);
            }
        });
        setting.setVisibility(View.VISIBLE);

        setting.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        // The class is read from the database again on every resume, so the title shows the
        // current stored class name.
        getIntentExtra();
        title.setText(className);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onBackPress() {
        LogUtils.debug(TAG, "onBackPress");
        // Back is routed through the return button, so it also goes to MainActivity.
        returnBtn.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
        // Each receiver registered in initBroadcastReceiver is unregistered here so that it no
        // longer holds on to this activity.
        if (deleteShareReceiver != null) {
            unregisterReceiver(deleteShareReceiver);
        }
        if (updatePraiseReceiver != null) {
            unregisterReceiver(updatePraiseReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts: a finished post reloads tab 0, and returning from the new-message
        // list hides the banner.
        if (resultCode == RESULT_OK) {
            if (requestCode == REFRESH_ALL_TAB) {

                setSelector(0);
            }
            if (requestCode == REQUEST_NEW_MSG_LIST) {
                newMsgLayout.setVisibility(View.GONE);
            }
        }
    }
}
