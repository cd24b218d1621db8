/*
 * Runs the app's main screen, a bottom tab bar whose tabs come from a server request, and starts
 * the per-login setup once that request succeeds. onCreate shows a single placeholder tab and a
 * progress dialog. onResume, or an account change, can first re-verify the stored login through a
 * scheduled runnable. It then calls getServerTabList, whose success callback binds push, starts
 * and binds the message socket service, re-registers the broadcast receivers, builds the tabs and
 * footer, selects the default tab, checks for an app update and handles a pending spreadsheet
 * import. The flags isRequesting, tabSuccess, isClazzRequesting and clazzSuccess block duplicate
 * requests and decide what onResume and onNewIntent do next, while per-tab state lives in parallel
 * arrays indexed by tab position.
 */
package com.velvotro.landing.activity.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.coloros.mcssdk.PushManager;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ChooseClazzActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.broadcastreceiver.HomeWatcher;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.common.RequestCodeInfo;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgSessionDao;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.Tab;
import com.velvotro.landing.entity.TabCode;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.entity.UpdateModel;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.enums.PushModuleEnum;
import com.velvotro.landing.enums.TabCodeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.ActivityManager;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.model.excel.ExcelReader;
import com.velvotro.landing.oppo.OppoPushCallBack;
import com.velvotro.landing.receiver.NetworkBroadcastReceiver;
import com.velvotro.landing.service.MsgClientService;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BadgeUtils;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DeviceUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.MD5;
import com.velvotro.landing.utils.OSUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.ReceiverUtils;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.UpgradeProgressBarUtils;
import com.velvotro.landing.utils.WeikeUpgradeDialogUtils;
import com.velvotro.landing.utils.alterdialog.AlterDialogUtils3;
import com.velvotro.landing.utils.alterdialog.QrDialogUtils;
import com.velvotro.landing.utils.originalcopy.FragmentTabHost;
import com.velvotro.landing.view.BadgeView;
import com.selmelia.andframe.bigapple.cache.AnCacheUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Extra key read from the intent returned by the HMS error resolution screen. A missing extra
     * reads as 0, which onActivityResult treats as the error being resolved.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    /**
     * One key serves both the saved instance state and the intent extra that picks which tab to
     * open, in onCreate and in onNewIntent.
     */
    public final static String PARAM_CURRENT_TAB = "currentTab";

    /**
     * Request code for class-audit screens. A RESULT_OK under this code refreshes the message
     * sessions and the message tab badge.
     */
    public final static int REQUEST_CLAZZ_AUDIT = 1003;

    /**
     * Intent boolean extra, false when absent. When true, the first onResume (and an account
     * change) re-runs the login check through verifyLoginUser before tabs are requested.
     */
    public final static String PARAM_SYNC_VERIFY = "is_sync_verify";

    @InjectView(R.id.tab_host)
    private FragmentTabHost tabHost;

    @InjectView(R.id.footerLinear)
    private LinearLayout footerLinear;

    /**
     * Index of the selected tab, or -1 when none is selected yet. gotoMainTab skips clearing the
     * old style at -1, and onResume reads -1 together with runInBackground to reopen tab 0.
     */
    private int currentTab = -1;

    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver newNotificationReceiver;
    // home键监听广播
    private HomeWatcher mHomeWatcher;

    private BroadcastReceiver kickedOutReceiver;

    /**
     * These eight arrays, together with tabUnReadCount, are parallel and are all sized to
     * tabList.size() in initFooter. Position i in every array describes tabList.get(i), and they
     * stay null until the first successful tab load.
     */
    private RelativeLayout[] tabBtns;
    private ImageView[] tabImgs;
    private TextView[] tabTexts;
    private BadgeView[] tabUnReadCountTexts;
    private String[] unSelectColors;
    private String[] selectColors;
    private String[] unselectedImages;
    private String[] selectedImages;

    /**
     * Tab to open after the tabs load. onCreate resets it and then fills it from saved state and
     * the intent, and CHANGE_ACCOUNT resets it to 0.
     */
    private int defaultTab = 0;

    /**
     * 应用第一次启动标志
     */
    private boolean isFirstLoad = true;

    /** tab界面未读信息个数 */
    private int[] tabUnReadCount;

    /**
     * Server tabs that survive getTabList's filtering, sorted by display order. Its indexes match
     * the tab tags built in initTabView and the footer arrays.
     */
    private List<Tab> tabList = new ArrayList<Tab>();

    /** 获取tab数据是否成功标志 */
    private boolean tabSuccess = false;

    /** 正在请求tab接口数据 */
    private boolean isRequesting = false;

    /** 获取班级列表是否成功 */
    private boolean clazzSuccess = false;

    /** 正在请求班级接口数据 */
    private boolean isClazzRequesting = false;

    /**
     * The three DAOs are fetched from DBManager when the activity object is constructed, before
     * onCreate runs.
     */
    private ClazzDao clazzDao = DBManager.getClazzDao();

    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();

    private MsgSessionDao sessionDao = DBManager.getMsgSessionDao();

    /**
     * Request code passed to resolveError in onConnectionFailed. The outcome comes back through
     * onActivityResult under this same code.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    /**
     * Built and connected only in initPush, on EMUI ROMs when other push channels are allowed. In
     * every other case it stays null.
     */
    private HuaweiApiClient client;

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "--onStart--");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.debug(TAG, "--onRestart--");
    }

    /**
     * Routes each returning screen by request code. Only the branch whose request code and result
     * code both match does any work, and every other combination is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 110 with result code 111 logs the user out and finishes this activity. The
        // log text marks this as logging out from the settings page.
        if(requestCode == 110 && resultCode == 111){
            doLogout();
            LogUtils.debug(TAG, "设置页面退出");

            finish();
        } else if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == RESULT_OK) {
                // A missing extra gives 0, which is handled like a resolved error. Per the logged
                // messages, 13 means the user cancelled and 8 means an internal error that a retry
                // may clear.
                int result = data.getIntExtra(EXTRA_RESULT, 0);
                if (result == 0) {
                    LogUtils.debug(TAG, "错误成功解决");
                    // Checking both states keeps connect from being called while a connection is
                    // already under way or already established.
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect();
                    }
                } else if (result == 13) {
                    LogUtils.debug(TAG, "解决错误过程被用户取消");
                } else if (result == 8) {
                    LogUtils.debug(TAG, "发生内部错误，重试可以解决");
                } else {
                    LogUtils.debug(TAG, "未知返回码");
                }
            } else {
                LogUtils.debug(TAG, "调用解决方案发生错误");
            }
        } else if(requestCode == FragmentClass.RESULT_SAOYISAO || requestCode == CommonWebViewActivity.SAO_YI_SAO){
            if(resultCode == RESULT_OK){
                // The scanned text arrives under "result_qr_url". The last argument tells
                // dealQRScanResult whether the scan was started from the web view screen rather
                // than from FragmentClass.
                String secret = data.getStringExtra("result_qr_url");
                BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), secret, requestCode == CommonWebViewActivity.SAO_YI_SAO);
            }
        } else if(requestCode == FragmentMe.REQUEST_USER_INFO){
            if(resultCode == RESULT_OK){
                String tag = tabHost.getCurrentTabTag();
                // Tab tags are the tab code followed by its index, such as code plus "3", so
                // contains() matches a tab by its code whatever its position.
                if(tag != null && tag.contains(TabCodeEnum.WO_DE.getCode())){
                    //刷新用户信息
                    callFragment(tag, CommandEnum.REFRESH_USER_INFO.getValue());
                }
            }
        } else if(requestCode == RequestCodeInfo.CREATE_CLASS_CODE){
            if(resultCode == RESULT_OK) {
                // The QR dialog for a newly created class appears only when the returning intent
                // carries a non-null Clazz.
                Clazz clazz = (Clazz) data.getSerializableExtra("created_class");
                if (clazz != null) {
                    QrDialogUtils.show(this, clazz, getLoginedUser());
                }
            }
        } else if(requestCode == REQUEST_CLAZZ_AUDIT){
            if(resultCode == RESULT_OK){
                LogUtils.debug(TAG, "班级审核处理完成，刷新消息会话");
                String tag = tabHost.getCurrentTabTag();
                if(tag != null && tag.contains(TabCodeEnum.XIAO_XI.getCode())){
                    callFragment(tag, CommandEnum.REFRESH_MSG_SESSION.getValue());
                }

                // The badge is recomputed from the local session table whichever tab is visible,
                // so it also updates when the message tab is off screen.
                setTabBadge(TabCodeEnum.XIAO_XI.getCode(), calculateMsgCount());

                // A missing extra counts as a refusal, so the stored class refresh time is dropped
                // only when the caller explicitly reports an accepted request.
                boolean isRefuse = data.getBooleanExtra("isRefuse", true);
                if(!isRefuse){
                    //同意加入班级后班级列表信息有改变，清除班级列表刷新时间以便重新请求
                    getNoticeDB().removeKey("clazz.list.last.update.time");
                }
            }
        }
    }

    /**
     * Only the first grant result is checked. A denial does nothing here, so excel.path stays
     * stored until a later dealExcel call handles it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(grantResults != null && grantResults.length > 0){
            // 读取外部存储权限请求
            if(requestCode == 3) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //同意授权权限
                    dealExcel();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds only a placeholder tab host. The real tabs wait for onResume and the server tab
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "--onCreate--");
        setContentView(R.layout.fragment_main);

        // Reset here because onCreate can run again after the system recreates the activity.
        isFirstLoad = true;
        defaultTab = 0;
        if (savedInstanceState != null) {
            LogUtils.debug(TAG, "onCreate--savedInstanceState不为空");
            // Restore value of members from saved state
            defaultTab = savedInstanceState.getInt(PARAM_CURRENT_TAB);
        }
        LogUtils.debug(TAG, "defaultTab--" + defaultTab);
        // The intent extra wins over saved state. For example, saved 2 with no extra gives 2,
        // while saved 2 with an extra of 1 gives 1.
        defaultTab = getIntent().getIntExtra(PARAM_CURRENT_TAB, defaultTab);
        LogUtils.debug(TAG, "currentTab：" + currentTab);

        initDefaultTabHost();

        LogUtils.debug(TAG, "onCreate end");
    }

    /**
     * Registers a vendor push channel only when AreaPackageConfig allows push outside the default
     * channel. EMUI gets a HuaweiApiClient whose callbacks are this activity, and OPPO gets a
     * registration with the key and secret from resources, but only when its SDK reports push
     * support.
     */
    private void initPush(){
        //只有华为、OPPO手机初始化推送
        boolean isSupportOtherPush = AreaPackageConfig.isSupportOtherPush();
        if(isSupportOtherPush){
            if(OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI){
                client = new HuaweiApiClient.Builder(this).addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                client.connect();
            } else if(OSUtils.getRomType() == OSUtils.ROM_TYPE.OPPO &&
                    PushManager.isSupportPush(getApplicationContext())){
                String appKey = getResources().getString(R.string.oppoAppKey);
                String appSecret = getResources().getString(R.string.oppoAppSecret);
                // The callback receives the logged-in user, so the OPPO registration result can be
                // tied to that account.
                OppoPushCallBack mCallBack = new OppoPushCallBack(this, getLoginedUser());
                com.coloros.mcssdk.PushManager.getInstance().register(getApplicationContext(),
                        appKey, appSecret, mCallBack);
            }
        }
    }

    /**
     * 提示对话框弹框
     */
    private void showDialogToLogout(final String title){
        // Posted through handler so that callers running in a scheduled runnable (verifyLoginUser)
        // and broadcast receivers can all show the dialog the same way.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = AlterDialogUtils3.getDialog(MainActivity.this,
                        title, null);
                // However the dialog closes, dismissing it logs out and finishes the top activity,
                // unless this activity is already finishing.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(!isFinishing()){
                            doLogout();
                            ActivityManager.getTopActivityAndFinish();
                        }
                    }
                });

                if(!isFinishing()){
                    // The window width is set to 600 units converted by DisplayUtils.getRealPx
                    // after show(). A failure while showing is logged, and finishNotTopActivity
                    // still runs.
                    try {
                        dialog.show();
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.width = (int) DisplayUtils.getRealPx(600);
                        dialog.getWindow().setAttributes(lp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // Closes every activity except the top one, so only the dialog's screen
                    // remains until the dismiss listener finishes it.
                    ActivityManager.finishNotTopActivity(MainActivity.this);
                }
            }
        });
    }

    /**
     * 启动本地socket服务
     */
    private void startSocketService(){
        LogUtils.debug(TAG, "startSocketService");
        // The service receives the logged-in user under the "LoginUser" extra, which it needs to
        // open the socket for that account.
        Intent intent = new Intent(this, MsgClientService.class);
        intent.putExtra("LoginUser", getLoginedUser());
        startService(intent);
    }

    /**
     * 停止启动socket服务
     */
    private void stopSocketService(){
        LogUtils.debug(TAG, "stopSocketService");
        Intent intent = new Intent(this, MsgClientService.class);
        stopService(intent);
    }

    /**
     * Creates fresh receiver objects on every call, so registerReceiver must follow, and any old
     * receivers must be unregistered first or they stay registered.
     */
    private void initReceiver() {
        // The network receiver only logs the connectivity state and triggers no reload.
        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean state) {
                LogUtils.debug(TAG, "网络监听器--是否有网络：" + state);
            }
        });

        // 通知中心
        // Constants.NOTIFICATION_BROADCAST
        newNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 新消息类型
                int type = intent.getIntExtra("new_msg", 0);
                //是否需要刷新数据
                boolean needRefresh = intent.getBooleanExtra("need_refresh", false);
                //初始化socket完成
                boolean initSocketOver = intent.getBooleanExtra("MsgClient.Service.LoginSuccess", false);
                LogUtils.debug(TAG, "Receiver:主页面--newNotification通知." + type + "，socket over = " + initSocketOver);
                // 当前Tab
                LogUtils.debug(TAG, "newNotificationReceiver--当前索引：" + currentTab);
                // Acts only when "socket_no_network" is true, which is also its default, and the
                // socket-login flag is false. A broadcast announcing that the socket login
                // finished is therefore ignored here.
                boolean socketFlag = intent.getBooleanExtra("socket_no_network", true);
                if (socketFlag && !initSocketOver) {
                    // 当前Fragment tag标识
                    String tag = tabHost.getCurrentTabTag();
                    // Types -1 and 0 refresh message sessions and their badge, type 1 refreshes
                    // the message flow tab, and type 2 rechecks the class list. Any other type is
                    // ignored.
                    switch (type) {

                        case -1:
                        case 0:
                            // 消息会话
                            if (tag != null && tag.contains(TabCodeEnum.XIAO_XI.getCode())) {
                                callFragment(tag, CommandEnum.REFRESH_MSG_SESSION.getValue());
                            }

                            //刷新消息会话badge
                            setTabBadge(TabCodeEnum.XIAO_XI.getCode(), calculateMsgCount());
                            break;
                        case 1:
                            // 通知刷新
                            if(tag != null && tag.contains(TabCodeEnum.XIAO_XI_LIU.getCode())){
                                // needRefresh is passed through so the message flow fragment can
                                // choose between a full reload and a lighter refresh.
                                callFragment(tag, CommandEnum.MSG_FLOW_REFRESH.getValue(), needRefresh);
                            }
                            break;
                        case 2:
                            //班级列表有改变，检查班级列表接口数据并重新刷新本地数据
                            checkClazzList();
                            break;
                    }
                }
            }
        };

        // Constants.ACTION_WEIXIN_LOGIN_IN_OTHER
        kickedOutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Skipped while finishing, so a kick-out broadcast during shutdown does not open
                // the logout dialog.
                if(!isFinishing()){
                    showDialogToLogout("您的账号在其他地方登录，请确保账号安全");
                }
            }
        };

        // Pressing home pushes the current unread total to the OPPO badge and marks the app as
        // running in the background. onResume later reads that flag.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                LogUtils.info(TAG, "点击HOME键了， 进入后台 ");
                //复位oppo标记数
                BadgeUtils.setOppoBadgeCount(getApplicationContext(), getAllTabBadge());

                BaseFragmentActivity.runInBackground = true;
            }

            @Override
            public void onHomeLongPressed() {
                LogUtils.info(TAG, "长按HOME键了。");
            }
        });
    }

    /**
     * Must run after initReceiver, because it registers whatever receiver objects the fields
     * currently hold.
     */
    private void registerReceiver() {
        ReceiverUtils.registerReceiver(this, networkReceiver,
                ConnectivityManager.CONNECTIVITY_ACTION);

        ReceiverUtils.registerReceiver(this, newNotificationReceiver,
                Constants.NOTIFICATION_BROADCAST);

        ReceiverUtils.registerReceiver(this, kickedOutReceiver,
                Constants.ACTION_WEIXIN_LOGIN_IN_OTHER);

        mHomeWatcher.startWatch();
    }

    /**
     * Each field is set to null after it is unregistered, so repeated calls from getServerTabList,
     * onPause and onDestroy skip whatever is already gone.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            ReceiverUtils.unregisterReceiver(this, networkReceiver);
            networkReceiver = null;
        }

        if (newNotificationReceiver != null) {
            ReceiverUtils.unregisterReceiver(this, newNotificationReceiver);
            newNotificationReceiver = null;
        }

        if(kickedOutReceiver != null){
            ReceiverUtils.unregisterReceiver(this, kickedOutReceiver);
            kickedOutReceiver = null;
        }

        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            mHomeWatcher = null;
        }
    }

    /**
     * 初始化tab界面
     */
    private void initTabView() {
        // Each tab tag is the tab code plus its index, for example code "A" at index 2 gives "A2".
        // The indicator is only the index text, because the visible buttons are built separately
        // by initFooter.
        LogUtils.debug(TAG, "初始化tab界面");
        initTabHost();
        for (int i = 0; i < tabList.size(); i++) {
            Tab tab = tabList.get(i);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.getCode() + i).setIndicator(String.valueOf(i));
            tabHost.addTab(tabSpec, tab.getFragmentClass(), null);
        }

        initFooter();
    }

    /**
     * Inflated without a parent. initFooter takes the holder's tabLayout and adds it to
     * footerLinear with its own weighted layout params.
     */
    private TabViewHolder getOneTabView(){
        View v = LayoutInflater.from(this).inflate(R.layout.include_footer_item, null);
        TabViewHolder tabViewHolder = new TabViewHolder();
        tabViewHolder.tabLayout = (RelativeLayout) v.findViewById(R.id.tabLayout);
        tabViewHolder.tabImage = (ImageView) v.findViewById(R.id.tabImage);
        tabViewHolder.tabText = (TextView) v.findViewById(R.id.tabText);
        tabViewHolder.unReadNumTv = (BadgeView) v.findViewById(R.id.unReadNumTv);
        return tabViewHolder;
    }

    /**
     * 初始化默认tabHost
     */
    private void initDefaultTabHost(){
        // Shows a single "empty" tab backed by FragmentEmpty while the real tabs load. The
        // progress dialog posted below is dismissed on tab success, on tab failure or on a failed
        // login check.
        initTabHost();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("empty").setIndicator(String.valueOf(0));
        tabHost.addTab(tabSpec, FragmentEmpty.class, null);

        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.instance(MainActivity.this).show("请稍候...", false);
            }
        });
    }

    private void initTabHost(){
        // setup must run before the tab info and tabs are cleared, and clearing both lets the
        // placeholder or an earlier tab set be replaced without duplicating tabs.
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
        tabHost.clearTabInfo();
        tabHost.clearAllTabs();
    }

    /**
     * 获取学科列表
     */
    private void getSubjectList(){
        //每隔两个小时刷新学科
        long timestamp = getNoticeDB().getLongValue("subject.list.last.update.time");
        Date time = new Date(timestamp);
        // Refetches when no time is stored (0) or when the last success is over 120 minutes old.
        // For example, a success at 10:00 skips every call until just after 12:00. Only a
        // successful request stores a new time, so failures retry on the next onResume.
        if(timestamp == 0 || DateUtils.addMinute(time, 120).before(new Date())) {
            BaseHttpTask subjectTask = new BaseHttpTask(this, false);
            subjectTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    getNoticeDB().setLongValue("subject.list.last.update.time", System.currentTimeMillis());
                }
            });

            subjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    ToastUtils.displayTextShort(MainActivity.this, results.getMessage());
                }
            });

            subjectTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    return JsonEntityUtils.getSubjectList(jsonObject);
                }
            });

            // Posts to the mpUrl host with an empty parameter map.
            String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/subjectList.htm";
            Params param = new Params(url);
            HashMap<String, Object> params = new HashMap<String, Object>();
            Params param2 = new Params(params);
            subjectTask.execute(param, param2);
        }
    }

    /**
     * 获取班级列表
     */
    private void getClassList(){
        // Only one class list request runs at a time, and while one is in flight further calls are
        // only logged.
        if(isClazzRequesting){
            LogUtils.debug(TAG, "正在请求班级列表，不再重复请求");
        } else {
            // clazzSuccess stays false while the request runs, so checkClazzList keeps treating
            // the list as stale until a success arrives.
            clazzSuccess = false;
            isClazzRequesting = true;

            BaseHttpTask clazzTask = new BaseHttpTask(this, false);
            clazzTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    //缓存接口请求成功的时间
                    getNoticeDB().setLongValue("clazz.list.last.update.time", System.currentTimeMillis());

                    clazzSuccess = true;
                    isClazzRequesting = false;

                    // An empty server list removes every local class owned by this user id and
                    // user type. Member rows go first, because their class ids are read from the
                    // class table before the classes are deleted.
                    final List<Clazz> clazzList = (List<Clazz>) results.getObject();
                    if(Validators.isEmpty(clazzList)){
                        //删除班级数据
                        List<Long> clazzIdList = clazzDao.getClazzIdsByOwnerId(getLoginedUser().getLdUserId(),
                                getLoginedUser().getUserType().getValue());
                        for(Long classId : clazzIdList){
                            clazzMemberDao.deleteByCid(classId);
                        }

                        clazzDao.deleteClazzByOwnerId(getLoginedUser().getLdUserId(),
                                getLoginedUser().getUserType().getValue());
                    } else {
                        //有班级数据
                        clazzDao.addClazz(getLoginedUser().getLdUserId(),
                                getLoginedUser().getUserType().getValue(), clazzList);

                        ThreadUtils.schedule(new Runnable() {
                            @Override
                            public void run() {
                                //获取班级成员
                                getClazzMember(clazzList);
                            }
                        });
                    }

                    // The class tab gets the new list 100 ms later, but only when it is the tab
                    // currently shown. Other tabs are left alone.
                    String tag = tabHost.getCurrentTabTag();
                    if(!Validators.isEmpty(tag) && tag.contains(TabCodeEnum.BAN_JI.getCode())){
                        //延迟0.1秒执行
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callFragment(tag, CommandEnum.SHOW_LOCAL_CLASS_LIST.getValue(), clazzList);
                            }
                        }, 100);
                    }
                }
            });

            clazzTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    LogUtils.debug(TAG, "获取班级列表失败：" + results.getMessage());
                    // A failure only clears the in-flight flag. clazzSuccess stays false, so the
                    // next checkClazzList call requests the list again whatever the stored time.
                    isClazzRequesting = false;
                }
            });

            clazzTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    return JsonEntityUtils.getClazzList(jsonObject, getLoginedUser().getLdUserId(),
                            getLoginedUser().getUserType().getValue());
                }
            });

            String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/classList.htm";
            Params param = new Params(url);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // pType carries the numeric user type as a string.
            params.put("pType", "" + getLoginedUser().getUserType().getValue());
            Params param2 = new Params(params);
            clazzTask.execute(param, param2);
        }
    }

    /**
     * 获取班级成员
     */
    private void getClazzMember(List<Clazz> clazzList){
        // Sends one classUser request per non-null class. cid is captured per loop pass, so each
        // callback stores members under its own class, and failures are ignored.
        if(!Validators.isEmpty(clazzList)){
            for(Clazz clazz : clazzList){
                if(clazz != null) {
                    final long cid = clazz.getClassId();
                    BaseHttpTask task = new BaseHttpTask(this, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results results) {
                            List<ClazzMember> clazzMemberList = (List<ClazzMember>) results.getObject();

                            LogUtils.debug(TAG, "班级成员JSON：" + JSONArray.toJSONString(clazzMemberList));

                            clazzMemberDao.addBatch(cid, clazzMemberList);
                        }
                    });

                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results results) {

                        }
                    });

                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getClazzMember(jsonObject, cid);
                        }
                    });

                    String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/classUser.htm";
                    Params param = new Params(url);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("cId", cid);
                    Params param2 = new Params(params);
                    task.execute(param, param2);
                }
            }
        }
    }

    /**
     * 组装tab数据
     */
    private void getTabList(List<Tab> list2Tab) {
        // The result replaces tabList completely. A null or empty input leaves tabList empty, and
        // then initFooter creates zero-length arrays.
        tabList.clear();

        if(!Validators.isEmpty(list2Tab)) {

            // 排序
            Collections.sort(list2Tab, new Comparator<Tab>() {
                @Override
                public int compare(Tab lhs, Tab rhs) {
                    // Sorts ascending by display order, in place on the caller's list, with equal
                    // orders kept in their input order because Collections.sort is stable. For
                    // example, orders 3, 1, 2 become 1, 2, 3.
                    return lhs.getDisplayOrder() > rhs.getDisplayOrder() ? 1 : (lhs.getDisplayOrder() < rhs.getDisplayOrder() ? -1 : 0);
                }
            });

            for (Tab tab : list2Tab) {
                String code = tab.getCode();
                if(Validators.isEmpty(code)){
                    continue;
                }

                // Tabs with an empty code or a code missing from TabCode.tabMap are dropped. For
                // example, five server tabs with one empty code and one unknown code leave three
                // tabs.
                Class<?> cls = TabCode.tabMap.get(code);
                if (cls != null) {
                    tab.setFragmentClass(cls);
                    tabList.add(tab);
                }
            }

            LogUtils.debug(TAG, "组装tab数据成功JSON :" + JSONArray.toJSONString(tabList));
        }
    }

    /**
     * Returns null when no tabs are loaded. Otherwise index must lie within tabList.
     */
    public TabProperty getTabProperty(int index){
        if(Validators.isEmpty(tabList)){
            return null;
        } else {
            Tab tab = tabList.get(index);
            TabProperty tabProperty = tab.getTabProperty();
            return tabProperty;
        }
    }

    /**
     * 初始化底部tab
     */
    private void initFooter() {
        // Every per-tab array is reallocated and each unread count is reset to 0, so badges from
        // an earlier tab set do not carry over.
        footerLinear.removeAllViews();
        tabBtns = new RelativeLayout[tabList.size()];
        tabImgs = new ImageView[tabList.size()];
        tabTexts = new TextView[tabList.size()];
        tabUnReadCountTexts = new BadgeView[tabList.size()];
        unSelectColors = new String[tabList.size()];
        selectColors = new String[tabList.size()];
        unselectedImages = new String[tabList.size()];
        selectedImages = new String[tabList.size()];
        tabUnReadCount = new int[tabList.size()];

        // Width 0 with weight 1 gives each button an equal share of the footer, so four tabs each
        // take a quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;

        for (int i = 0; i < tabList.size(); i++) {
            Tab tab = tabList.get(i);
            TabProperty tabProperty = tab.getTabProperty();

            TabViewHolder tabViewHolder = getOneTabView();
            tabBtns[i] = tabViewHolder.tabLayout;
            tabImgs[i] = tabViewHolder.tabImage;
            tabTexts[i] = tabViewHolder.tabText;
            tabUnReadCountTexts[i] = tabViewHolder.unReadNumTv;
            tabUnReadCountTexts[i].setText("");

            tabTexts[i].setText(tabProperty.getWord());
            unSelectColors[i] = tabProperty.getWordColor();
            selectColors[i] = tabProperty.getWordColorSel();
            unselectedImages[i] = tabProperty.getPicUrl();
            selectedImages[i] = tabProperty.getPicUrlSel();
            tabUnReadCount[i] = 0;

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the server's color strings must be valid color text.
            tabTexts[i].setTextColor(Color.parseColor(unSelectColors[i]));
            // Icons load at 20dp here, while the selected and unselected styles applied later use
            // 25dp.
            loadTabUrl(tabImgs[i], unselectedImages[i], (int) DisplayUtils.getPxByDp(20), (int) DisplayUtils.getPxByDp(20));

            final int position = i;
            // NoDoubleClickListener filters rapid repeat taps before gotoMainTab runs.
            tabBtns[i].setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    gotoMainTab(position);
                }
            });
            footerLinear.addView(tabBtns[i], params);
        }
    }

    /**
     * Selecting the tab that is already current does nothing. From -1 there is no previous tab
     * style to clear.
     */
    private void gotoMainTab(int index){
        if(currentTab != index) {
            if(currentTab != -1){
                clearSelectedTabStyle();
            }
            currentTab = index;
            LogUtils.debug(TAG, "切换tab:" + currentTab);
            tabHost.setCurrentTab(currentTab);

            final String tag = tabHost.getCurrentTabTag();
            LogUtils.debug(TAG, "当前Fragment的tag标识：" + tag);
            // A web page tab is told to load its address 500 ms after the switch, and it receives
            // the tab index.
            if(tag != null && tag.contains(TabCodeEnum.WANG_YE.getCode())){
                //延迟0.5秒执行
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug(TAG, "通知网页Fragment加载地址");
                        callFragment(tag, CommandEnum.WEBVIEW_URL.getValue(), currentTab);
                    }
                }, 500);
            }

            // Opening the class tab runs the class list staleness check, which may start a
            // request.
            if(!Validators.isEmpty(tag) && tag.contains(TabCodeEnum.BAN_JI.getCode())){
                checkClazzList();
            }

            // Applied after currentTab changes, so the new tab receives the selected icon and
            // color.
            setSelectedTabStyle();
        }
    }

    /**
     * loading_square is used both as the placeholder and as the error image.
     */
    private void loadTabUrl(ImageView view, String url, int width, int height){
        LogUtils.debug(TAG, "加载url：" + url);
        GlideUtil.getInstance().loadImage(this, view, url, true, R.drawable.loading_square,
                R.drawable.loading_square, width, height);

    }

    /**
     * Both style methods index the arrays with currentTab, so currentTab must be a valid tab index
     * when they run.
     */
    private void clearSelectedTabStyle(){
        loadTabUrl(tabImgs[currentTab], unselectedImages[currentTab], (int) DisplayUtils.getPxByDp(25), (int) DisplayUtils.getPxByDp(25));
        tabTexts[currentTab].setTextColor(Color.parseColor(unSelectColors[currentTab]));
    }

    private void setSelectedTabStyle(){
        loadTabUrl(tabImgs[currentTab], selectedImages[currentTab], (int) DisplayUtils.getPxByDp(25), (int) DisplayUtils.getPxByDp(25));
        tabTexts[currentTab].setTextColor(Color.parseColor(selectColors[currentTab]));
    }

    /**
     * The task is moved to the back instead of finishing the activity, and runInBackground is set
     * just as it is when home is pressed.
     */
    @Override
    public void onBackPress() {
        LogUtils.debug(TAG, "onBackPress");
        BaseFragmentActivity.runInBackground = true;
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "--onResume--");

        LogUtils.debug(TAG, AnCacheUtils.getObjectMemoryCache().maxSize() +
                ":" + AnCacheUtils.getObjectMemoryCache().size());

        // Notifications are cleared on every resume. The app badge is reset except on OPPO
        // devices, whose count is set explicitly through setOppoBadgeCount in onPause and on home
        // press.
        cancelAllNotification();

        // 清除角标
        if (!Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            BadgeUtils.resetBadgeCount(this);
        }

        LogUtils.debug(TAG, "tab数据是否请求成功：" + tabSuccess);
        // The first resume loads tabs, through the login check when PARAM_SYNC_VERIFY is set.
        // Later resumes either reopen tab 0 after an account switch or retry a tab load that never
        // succeeded.
        if (isFirstLoad) {
            isFirstLoad = false;
            //是否同步验证身份
            boolean isSyncVerify = getIntent().getBooleanExtra(PARAM_SYNC_VERIFY, false);
            if(isSyncVerify) {
                //延迟0.1秒执行
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        //验证当前身份用户信息，然后获取tab数据
                        verifyLoginUser();
                    }
                }, 100);
            } else {
                //直接获取tab数据
                afterSyncVerify();
            }
        } else if(tabSuccess) {
            // Reached when tabs are loaded but none is selected and the app came back from the
            // background, which CHANGE_ACCOUNT leads to by resetting currentTab.
            if(currentTab == -1 && runInBackground){
                //切换换账号标记
                gotoMainTab(0);
            }
        } else {
            LogUtils.debug(TAG, "onResume--页面不是第一次加载并且tab数据没有请求成功，则请求tab数据");
            getServerTabList();
        }

        // Runs on every resume, but getSubjectList itself only requests when its 120-minute window
        // has passed.
        getSubjectList();
    }

    /**
     * 检查班级列表接口
     */
    private void checkClazzList(){
        // Refreshes when this session has not yet loaded the list, or when the last success is
        // over 120 minutes old. For example, with a success at 9:00 a check at 10:30 does nothing,
        // while one at 11:01 reloads.
        LogUtils.debug(TAG, "检查班级刷新");

        //每隔两个小时刷新班级列表
        long timestamp = getNoticeDB().getLongValue("clazz.list.last.update.time");
        Date time = new Date(timestamp);
        if(!clazzSuccess || DateUtils.addMinute(time, 120).before(new Date())) {
            LogUtils.debug(TAG, "需要刷新班级列表");
            getClassList();
        }
    }

    /**
     * 校验当前身份用户信息
     */
    private void verifyLoginUser(){
        Results results;
        // When offline, a failed result with an empty message is built without any request, so the
        // generic failure text is shown.
        if(!ContextUtils.isNetworkAvailable(this)){
            results = new Results(false, "");
        } else {
            // The region comes from preferences, falling back to AreaPackageConfig's default, and
            // it selects both the stored login user and the website config.
            String selectedRegion = (String)getPreferenceModel().getSystemProperties("landing.selectedRegion",
                    AreaPackageConfig.getDefaultRegion(), Types.STRING);
            LoginUser loginUser = DBManager.getLoginUserDaoAdapter().getLoginUser(selectedRegion);
            WebsiteConfig websiteConfig = getWebsiteConfigModel().getWebsiteConfig(selectedRegion);

            LoginModel loginModel = new LoginModel(this, loginUser.getLoginMode(), websiteConfig, loginUser, handler, false, null,
                    true, false);

            // The login result is used directly as requestLogin returns it, and it decides between
            // loading tabs and logging out.
            results = loginModel.requestLogin();
        }

        if(!results.isSuccess()){
            LogUtils.debug(TAG, "验证身份失败");
            String message = "登录失败";
            // The server message replaces the generic text only when the result is not flagged as
            // a failure and its message is non-empty.
            if(!results.isFailure() && !Validators.isEmpty(results.getMessage())){
                message = results.getMessage();
            }
            isNeedUnBind = false;
            // The progress dialog from initDefaultTabHost is closed before the logout dialog
            // appears.
            ProgressDialogUtils.instance(this).dismiss(handler, this);

            showDialogToLogout(message);
        } else {
            LogUtils.debug(TAG, "验证身份成功");
            afterSyncVerify();
        }
    }

    /**
     * 校验当前身份用户信息后继续操作
     */
    private void afterSyncVerify(){
        //获取tab数据
        handler.post(new Runnable() {
            @Override
            public void run() {
                getServerTabList();
            }
        });
    }

    /**
     * 从服务端获取tab数据
     */
    private void getServerTabList(){
        // Only one tab request runs at a time. tabSuccess is cleared while it runs, so onResume
        // and onNewIntent do not act on tabs that are not loaded yet.
        if(!isRequesting) {
            LogUtils.debug(TAG, "正在请求服务端tab数据");
            isRequesting = true;
            tabSuccess = false;

            BaseHttpTask tabTask = new BaseHttpTask(this, false, true);
            tabTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    LogUtils.debug(TAG, "请求服务端tab数据成功");

                    isRequesting = false;
                    tabSuccess = true;

                    //登录成功后，隐藏之前的进度条
                    ProgressDialogUtils.instance(MainActivity.this).dismiss(handler, MainActivity.this);

                    //设置别名
                    bindPush(getLoginedUser());

                    //初始化推送
                    initPush();

                    // Exceptions from starting the service are caught so that binding, receivers
                    // and tab setup still run.
                    try {
                        //启动本地服务
                        startSocketService();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    //绑定本地服务
                    Intent messService = new Intent(MainActivity.this, MsgClientService.class);
                    // serviceConnection is inherited, and BIND_AUTO_CREATE creates the service if
                    // the start above failed.
                    bindService(messService, serviceConnection, Context.BIND_AUTO_CREATE);

                    //初始化广播
                    unregisterReceiver();
                    initReceiver();

                    //注册广播
                    registerReceiver();

                    // The order matters: tabList must be filled before initTabView, initFooter
                    // inside it allocates the arrays that initAllTabBadge and gotoMainTab write
                    // to, and gotoMainTab needs valid arrays at defaultTab.
                    List<Tab> list = (List<Tab>) results.getObject();
                    //组装tab
                    getTabList(list);
                    //初始化tab界面
                    initTabView();
                    //初始化所有tab的badge
                    initAllTabBadge();

                    //跳转到主页面
                    gotoMainTab(defaultTab);

                    getServerAppUpdated();

                    // The spreadsheet is handled only when the storage permission is held or the
                    // SDK is below 23. Otherwise it waits for onRequestPermissionsResult with
                    // request code 3.
                    boolean hasPermission = PermissionManager.readExternalPermission(MainActivity.this);
                    if(hasPermission){
                        dealExcel();
                    } else {
                        if(Build.VERSION.SDK_INT < 23) {
                            dealExcel();
                        }
                    }
                }
            });

            tabTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    LogUtils.debug(TAG, "请求服务端tab数据失败!");
                    isRequesting = false;
                    isNeedUnBind = false;
                    ProgressDialogUtils.instance(MainActivity.this).dismiss(handler, MainActivity.this);

                    // Any tab request failure ends the session through the logout dialog, and
                    // isRequesting is cleared first.
                    showDialogToLogout("登录失败");
                }
            });

            tabTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    return JsonEntityUtils.getAppTabList(jsonObject, getLoginedUser());
                }
            });

            String url = getLoginedUser().getWebsiteConfig().getOpenUrl() + "/tab/getAppTabList.htm";
            Params param = new Params(url);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The request identifies the area type, the user id and the numeric user type.
            params.put("mapCode", AreaPackageConfig.getAreaType());
            params.put("mapId", String.valueOf(getLoginedUser().getLdUserId()));
            params.put("ownerType", "" + getLoginedUser().getUserType().getValue());
            Params param2 = new Params(params);
            tabTask.execute(param, param2);
        }
    }

    /**
     * Reads a pending file path from preferences and, on a task scheduled through ThreadUtils,
     * sends its parsed rows to the class chooser. Empty files and files over 5,000,000 bytes are
     * rejected, for example 6,000,000 bytes gives the same error toast as an unparseable file.
     */
    private void dealExcel(){
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "开始处理excel文件");
                String excelPath = getPreferenceModel().getString("excel.path", "");
                if(Validators.isEmpty(excelPath)){
                    LogUtils.debug(TAG, "excel路径为空");
                } else {
                    LogUtils.debug(TAG, "excel路径不为空");

                    long fileSize = FileUtils.getFileSize(new File(excelPath));
                    LogUtils.debug(TAG, "excel文件大小：" + fileSize + " byte");
                    if(fileSize <= 0){
                        LogUtils.debug(TAG, "excel文件为空文件");
                        ToastUtils.displayTextShort2Handler(MainActivity.this, "表格不符合规范！请按照规范导入", handler);
                    } else if(fileSize > 5000000){
                        LogUtils.debug(TAG, "excel文件大小超过5MB");
                        ToastUtils.displayTextShort2Handler(MainActivity.this, "表格不符合规范！请按照规范导入", handler);
                    } else {
                        try {
                            List<List<Excel>> excelList = ExcelReader.readExcel(excelPath);

                            if(!Validators.isEmpty(excelList)){
                                LogUtils.debug(TAG, "excel数据不为空");
                                LogUtils.debug(TAG, "excel数据JSON：" + JSONArray.toJSONString(excelList));
                                // The chooser is opened in select mode 1 with the parsed rows
                                // attached as a Serializable list, and is_external_excel marks
                                // them as coming from an outside file.
                                Intent intent = new Intent(MainActivity.this, ChooseClazzActivity.class);
                                intent.putExtra("param.from.type", 0);
                                intent.putExtra("param.right.name", "下一步");
                                intent.putExtra("param.select.mode", 1);
                                intent.putExtra("param.title", "考试班级选择");
                                intent.putExtra("param.type", 1);
                                intent.putExtra("param.excel.data", (Serializable) excelList);
                                intent.putExtra("is_external_excel", true);
                                startActivity(intent);
                            } else {
                                LogUtils.debug(TAG, "excel数据为空");
                                ToastUtils.displayTextShort2Handler(MainActivity.this, "表格不符合规范！请按照规范导入", handler);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            LogUtils.debug(TAG, "解析excel数据抛错:" + e.getMessage());
                            ToastUtils.displayTextShort2Handler(MainActivity.this, "表格不符合规范！请按照规范导入", handler);
                        }

                        // The stored path is cleared after every parse attempt, whether it
                        // succeeded or failed. Size-rejected files do not reach this line and keep
                        // their stored path.
                        getPreferenceModel().putString("excel.path", "");
                    }
                }
            }
        });
    }

    /**
     * 初始化所有tab的未读数
     */
    private void initAllTabBadge(){
        // Only the message tab has a badge source, the unread total of the local sessions.
        setTabBadge(TabCodeEnum.XIAO_XI.getCode(), calculateMsgCount());
    }

    /**
     * 设置某个tab未读数
     */
    private void setTabBadge(String code, int badgeNum){
        // Does nothing for an empty code, before any tabs load, or for a code that no loaded tab
        // has. A count of 150 shows "99+", and 0 hides the badge.
        if(Validators.isEmpty(code)){
            return;
        }

        LogUtils.debug(TAG, "设置" + code + " tab未读数：" + badgeNum);
        if(Validators.isEmpty(tabList)){
            return;
        } else {
            int tabIndex = -1;
            for(Tab tab : tabList){
                if(tab != null){
                    String tabCode = Validators.isEmpty(tab.getCode()) ? "" : tab.getCode();
                    if(tabCode.equals(code)){
                        // The loop stops at the first tab whose code equals the requested code
                        // exactly, so duplicate codes only ever badge the first one.
                        tabIndex = tabList.indexOf(tab);
                        break;
                    }
                }
            }

            if(tabIndex != -1) {
                LogUtils.debug(TAG, "tab下标：" + tabIndex);
                tabUnReadCount[tabIndex] = badgeNum;
                if(badgeNum > 0) {
                    tabUnReadCountTexts[tabIndex].setVisibility(View.VISIBLE);
                } else {
                    tabUnReadCountTexts[tabIndex].setVisibility(View.GONE);
                }

                tabUnReadCountTexts[tabIndex].setText(badgeNum > 99 ? "99+" : "" + badgeNum);
            }
        }
    }

    /**
     * 获取所有未读数
     * */
    private int getAllTabBadge() {
        // Sums every tab's unread count, for example [3, 0, 5] gives 8. Before the footer exists
        // the array is null and the result is 0.
        int count = 0;
        if(tabUnReadCount == null || tabUnReadCount.length == 0){

        } else {
            for(int i : tabUnReadCount){
                count += i;
            }
        }

        return count;
    }

    /**
     * 统计消息未读数
     */
    private int calculateMsgCount(){
        // Adds up getUnreadNum over this user's sessions for the current user type, skipping null
        // entries, and returns 0 when there are none.
        List<MsgSession> sessionList = sessionDao.getAllSessions(getLoginedUser().getLdUserId(),
                getLoginedUser().getUserType().getValue());
        if(Validators.isEmpty(sessionList)){
            return 0;
        } else {
            int badgeNum = 0;
            for(MsgSession session: sessionList){
                if(session != null){
                    int num = session.getUnreadNum();
                    badgeNum += num;
                }
            }

            LogUtils.debug(TAG, "消息页未读数：" + badgeNum);
            return badgeNum;
        }
    }

    /**
     * 设置别名
     */
    private void bindPush(LoginedUser loginedUser){
        // Reports this device's push id to the server's bind endpoint and sets the user id as the
        // push alias. The channel is chosen by ROM type, with the GETUI client as the fallback.
        BaseHttpTask bindTask = new BaseHttpTask(this, false, true);

        String url = loginedUser.getWebsiteConfig().getOpenUrl() + "/push/bind.htm";
        Params param = new Params(url);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceType", "1");
        params.put("userId", loginedUser.getJytUserId());
        params.put("pversion", AreaPackageConfig.getAppGetuiPversion());

        boolean isSupportOtherPush = AreaPackageConfig.isSupportOtherPush();

        // With other channels allowed, MIUI and FLYME send their vendor push ids and set an alias,
        // EMUI and OPPO with push support return without sending the bind request, and any other
        // ROM uses GETUI.
        if(isSupportOtherPush) {
            if(OSUtils.getRomType() == OSUtils.ROM_TYPE.MIUI){
                params.put("puserId", MiPushClient.getRegId(this));
                params.put("channelId", MiPushClient.getRegId(this));
                params.put("pushType", String.valueOf(PushModuleEnum.XIAOMI.getValue()));

                MiPushClient.setAlias(getApplicationContext(), loginedUser.getJytUserId(), null);
            } else if(OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI){
                // EMUI skips the bind request, because its channel is handled by the
                // HuaweiApiClient created in initPush.
                return;
            } else if(OSUtils.getRomType() == OSUtils.ROM_TYPE.FLYME){
                params.put("puserId", com.meizu.cloud.pushsdk.PushManager.getPushId(this));
                params.put("channelId", com.meizu.cloud.pushsdk.PushManager.getPushId(this));
                params.put("pushType", String.valueOf(PushModuleEnum.MEIZU.getValue()));

                String meiZuAppId = getResources().getString(R.string.meiZuAppId);
                String meiZuAppKey = getResources().getString(R.string.meiZuAppKey);
                com.meizu.cloud.pushsdk.PushManager.subScribeAlias(this, meiZuAppId, meiZuAppKey, com.meizu.cloud.pushsdk.PushManager.getPushId(this), loginedUser.getJytUserId());
            } else if(OSUtils.getRomType() == OSUtils.ROM_TYPE.OPPO &&
                    PushManager.isSupportPush(getApplicationContext())){
                // OPPO devices with push support are registered in initPush through
                // OppoPushCallBack, so no bind request is sent from here.
                return;
            } else {
                params.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(this));
                params.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(this));
                params.put("pushType", String.valueOf(PushModuleEnum.GETUI.getValue()));

                com.igexin.sdk.PushManager.getInstance().bindAlias(this, loginedUser.getJytUserId());
            }
        } else {
            params.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(this));
            params.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(this));
            params.put("pushType", String.valueOf(PushModuleEnum.GETUI.getValue()));

            com.igexin.sdk.PushManager.getInstance().bindAlias(this, loginedUser.getJytUserId());
        }

        Params param2 = new Params(params);
        bindTask.execute(param, param2);
    }

    /**
     * 获取服务器最新版本
     */

    private void getServerAppUpdated() {
        // Fetches app info, stores the file storage settings from it, and offers an upgrade when
        // the server's inner version number is higher than the installed version code. Failures
        // are ignored.
        BaseHttpTask updateTask = new BaseHttpTask(this, false);
        updateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                UpdateModel updateModel = (UpdateModel) results.getObject();
                if (updateModel != null) {
                    NoticeDB yunNoticeDB = new NoticeDB(MainActivity.this, "upYun", UserType.UNKNOWN.getValue());
                    // Fallback values are written when the server leaves the secret or the bucket
                    // empty, so the stored keys always hold some value. fileDomain is stored
                    // exactly as received.
                    if(Validators.isEmpty(updateModel.getApiSecret())){
                        yunNoticeDB.setStringValue("apiSecret", "YOUR_UPYUN_API_SECRET");
                    } else {
                        yunNoticeDB.setStringValue("apiSecret", updateModel.getApiSecret());
                    }

                    if(Validators.isEmpty(updateModel.getBucket())){
                        yunNoticeDB.setStringValue("bucket", "weikefile");
                    } else {
                        yunNoticeDB.setStringValue("bucket", updateModel.getBucket());
                    }

                    yunNoticeDB.setStringValue("fileDomain", updateModel.getFileDomain());

                    int serverCode = updateModel.getInnerVerNo();
                    int currentCode = DeviceUtils.getAppVersionCode(MainActivity.this);
                    String versionName = updateModel.getVersionNo();
                    String content = updateModel.getContent();
                    String downUrl = updateModel.getDownloadUrl();

                    // Strictly greater only, for example server 42 against installed 40 shows the
                    // dialog, while 40 against 40 does not.
                    if (serverCode > currentCode){
                        downloadApk(versionName, content, downUrl, updateModel.isNeedUpdate(), updateModel.getMd5());
                    }
                }
            }
        });
        updateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {

            }
        });
        updateTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.dealWithVersionUpdate(jsonObject);
            }
        });

        String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/sys/getAppInfo.htm";
        Params params1 = new Params(url);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        Params params2 = new Params(paramsMap);
        updateTask.execute(params1, params2);
    }

    /**
     * 下载安装APK
     */
    private void downloadApk(String versionName, String content, final String downUrl, boolean isUpdateCompulsory, final String md5){
        // isUpdateCompulsory is passed to the dialog. Confirming starts updateApk, and cancelling
        // only closes the dialog.
        WeikeUpgradeDialogUtils.show(this, versionName, content, isUpdateCompulsory,
                new WeikeUpgradeDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        updateApk(downUrl, md5);
                        //隐藏提示框
                        dialog.dismiss();
                    }
                }, new WeikeUpgradeDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        //隐藏提示框
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 已下载且md5一致则直接安装apk，否则下载apk
     */
    private void updateApk(final String url, final String md5) {
        // Reuses a previously downloaded file when its MD5 equals the server value and installs it
        // at once. A mismatch, or an empty server MD5, deletes the file and downloads it again.
        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(this, "SD卡不可用，无法下载，请安装SD卡后再试。");
        } else {
            final String outFilePath = Constants.APP_DIR + "landing.apk";
            File file = new File(outFilePath);
            if(file.exists()){
                try {
                    // If hashing throws IOException the file is neither installed nor deleted, and
                    // the download below still starts.
                    String fileMd5 = MD5.getFileMD5String(file);
                    LogUtils.debug(TAG, "新版本下载apk的md5:" + md5 + ";" + fileMd5);
                    if(!Validators.isEmpty(md5) && md5.equals(fileMd5)) {
                        BaseActivityUtils.installApk(this, file);
                        return;
                    } else {
                        file.delete();
                    }
                } catch (IOException e){
                    e.printStackTrace();
                }
            }

            UpgradeProgressBarUtils.show(this, url, outFilePath,
                    new UpgradeProgressBarUtils.CancelOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "--onPause--");

        // Only for a logged-in user, the OPPO badge is set to the current total of all tab unread
        // counts.
        if(getLoginedUser().isLogin()) {
            //复位oppo标记数
            BadgeUtils.setOppoBadgeCount(getApplicationContext(), getAllTabBadge());
        }

        // Receivers are dropped early when the activity is finishing. onDestroy calls
        // unregisterReceiver again, and the nulled fields make that second call skip them.
        if (isFinishing()) {
            // 解绑定监听器
            unregisterReceiver();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // currentTab is saved, which is -1 when no tab has been selected yet.
        super.onSaveInstanceState(outState);
        LogUtils.debug(TAG, "--onSaveInstanceState--");
        // Always call the superclass so it can save the view hierarchy state
        outState.putInt(PARAM_CURRENT_TAB, currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.debug(TAG, "--onRestoreInstanceState--");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "--onStop--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "--onDestroy--");

        //只有华为手机断开push连接
        boolean isSupportOtherPush = AreaPackageConfig.isSupportOtherPush();
        // Only the EMUI path creates a client, and any exception from disconnect is caught and
        // logged.
        if(isSupportOtherPush){
            if(OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI){
                try {
                    client.disconnect();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // 解绑定监听器
        unregisterReceiver();
    }

    @Override
    public void callByFragment(int cmd, Object... params) {
        LogUtils.debug(TAG, "command = " + cmd);

        if (CommandEnum.CHANGE_ACCOUNT.getValue() == cmd) {

            // isFirstLoad is set true and then consumed a few lines below, so the login check or
            // tab load always runs for the new account.
            isFirstLoad = true;

            //获取tab数据成功重置为false
            tabSuccess = false;
            //正在请求tab接口数据标记重置为false
            isRequesting = false;
            //获取班级列表是否成功标记重置为false
            clazzSuccess = false;
            //正在请求班级接口数据标记重置为false
            isClazzRequesting = false;

            currentTab = -1;
            defaultTab = 0;
            initDefaultTabHost();

            cancelAllNotification();

            // 清除角标
            if (!Build.MANUFACTURER.toLowerCase().contains("oppo")) {
                BadgeUtils.resetBadgeCount(this);
            }

            if (isFirstLoad) {
                isFirstLoad = false;
                boolean isSyncVerify = getIntent().getBooleanExtra(PARAM_SYNC_VERIFY, false);
                if (isSyncVerify) {
                    ThreadUtils.schedule(new Runnable() {
                        @Override
                        public void run() {
                            //验证当前身份用户信息，然后获取tab数据
                            verifyLoginUser();
                        }
                    }, 100);
                } else {
                    //直接获取tab数据
                    afterSyncVerify();
                }
            }

            getSubjectList();
        } else if(CommandEnum.REFRESH_MSG_TAB_BADGE.getValue() == cmd){
            //刷新消息tab的badge
            setTabBadge(TabCodeEnum.XIAO_XI.getCode(), calculateMsgCount());
        }
    }

    /**
     * 启动此进程，继续处理
     * */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "--onNewIntent--");
        LogUtils.debug(TAG, "tab数据是否请求成功：" + tabSuccess);
        if(tabSuccess) {
            // Without an extra the current tab is kept, and gotoMainTab then does nothing.
            // Otherwise the requested tab opens and any pending spreadsheet is handled under the
            // same permission rule as after a tab load.
            int tabIndex = intent.getIntExtra(PARAM_CURRENT_TAB, currentTab);
            gotoMainTab(tabIndex);
            boolean hasPermission = PermissionManager.readExternalPermission(this);
            if(hasPermission){
                dealExcel();
            } else {
                if(Build.VERSION.SDK_INT < 23) {
                    dealExcel();
                }
            }
        } else {
            LogUtils.debug(TAG, "onNewIntent--tab数据没有请求成功，则请求tab数据");
            // Tabs not yet loaded means an intent cannot pick a tab, so the tab request is started
            // instead. If one is already running, isRequesting makes this call a no-op.
            getServerTabList();
        }
    }

    /**
     * Holds the four views of one inflated footer item so that initFooter can copy them into the
     * per-tab arrays.
     */
    private static class TabViewHolder {
        RelativeLayout tabLayout;
        ImageView tabImage;
        TextView tabText;
        BadgeView unReadNumTv;
    }

    @Override
    public void onConnected() {
        // The push token is requested as soon as the client connects.
        LogUtils.debug(TAG, "HuaweiApiClient 连接成功");
        getTokenAsyn();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.debug(TAG, "HuaweiApiClient 连接断开");

        //异常断连时，可以再次调用连接
        if(Build.VERSION.SDK_INT >= 17){
            // isDestroyed exists only from API 17, so older devices check isFinishing alone before
            // reconnecting.
            if(!isDestroyed() && !isFinishing()){
                client.connect();
            }
        } else {
            if(!isFinishing()){
                client.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtils.debug(TAG, "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
        // Only errors the user can resolve are handled. resolveError is posted to the main looper
        // and reports back to onActivityResult under REQUEST_HMS_RESOLVE_ERROR, while other errors
        // are only logged.
        if(HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())){
            final int errorCode = result.getErrorCode();
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(MainActivity.this, errorCode,
                            REQUEST_HMS_RESOLVE_ERROR);
                }
            });
        }
    }

    private void getTokenAsyn(){
        // A disconnected client is reconnected instead, and onConnected then calls this method
        // again to request the token.
        if(!client.isConnected()){
            //获取token失败，原因：HuaweiApiClient未连接
            LogUtils.debug(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            LogUtils.debug(TAG, "HuaweiApiClient连接成功，异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult result) {

                }
            });
        }
    }
}
