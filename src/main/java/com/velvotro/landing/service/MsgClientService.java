/*
 * Keeps a MsgClient socket connection logged in from a long-lived Android service. onStartCommand
 * and onBind choose which LoginedUser to use and call initMsgClient, which splits the user's
 * server address and starts the client on a background thread. When login succeeds, it broadcasts
 * NOTIFICATION_BROADCAST with LOGINSUCCESS set. Three receivers are registered in onCreate and
 * unregistered in onDestroy, and all act on the shared msgClient: connectivity changes reconnect
 * or disconnect it, screen unlock reconnects it or repeats the success broadcast, and the
 * per-minute clock tick restarts the service if it is not listed as running. Bound callers reach
 * the same msgClient through MBinder.
 */
package com.velvotro.landing.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.NetTypeEnums;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.receiver.NetworkBroadcastReceiver;
import com.velvotro.landing.socket.MsgClient;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.NetWorkUtils;
import com.velvotro.landing.utils.SecurityUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * MsgClient Service
 */
public class MsgClientService extends Service {

    /**
     * Extra key set to true on NOTIFICATION_BROADCAST intents whenever the client is known to be
     * logged in, both after a fresh login and after a screen unlock.
     */
    public static final String LOGINSUCCESS = "MsgClient.Service.LoginSuccess";

    private static final String TAG = MsgClientService.class.getSimpleName();
    /**
     * Returned from every onBind, so all bound clients share one binder and therefore one service
     * instance.
     */
    private MBinder binder = new MBinder();

    private LoginedUser loginedUser;
    private NetworkBroadcastReceiver networkReceiver;
    private BroadcastReceiver timeReceiver;
    private BroadcastReceiver screenLock;
    // 第一次进入消息页面
    private boolean isFirst = true;

    /**
     * Shared by the receivers, the binder and the init thread; the null checks elsewhere recreate
     * it if it is ever cleared.
     */
    public MsgClient msgClient = new MsgClient();
    /**
     * Created during construction, so it is tied to the thread that builds the service, and
     * msgClient.init receives it from the background thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        // Receivers are registered once per service instance here and must be matched by the
        // unregister calls in onDestroy.
        initAndRegister();
    }

    /**
     * 初始化侦听器
     */
    private void initAndRegister() {
        // 屏幕解屏侦听器
        screenLock = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, intent.getAction());
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕亮屏");
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕锁屏");
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕解锁");

                    if (msgClient != null) {
                        LogUtils.debug(TAG, "解锁 msgClient不为空");
                        boolean hasNetwork = ContextUtils.isNetworkAvailable(MsgClientService.this);
                        LogUtils.debug(TAG, "解锁后，hasNetWork = " + hasNetwork);

                        // Unlocking with a dropped login reconnects only when the network is up;
                        // otherwise it waits for the connectivity receiver.
                        if (!msgClient.isLogined()) {
                            LogUtils.error(TAG, "解锁后，msgClient isLogin = false");
                            MsgClient.saveRespLog("解锁后，msgClient isLogin = false");
                            if (hasNetwork) {
                                msgClient.reconnect();
                            }
                        } else {
                            // Already logged in, so the success broadcast is repeated, letting
                            // listeners refresh after the screen was off.
                            Intent i = new Intent(Constants.NOTIFICATION_BROADCAST);
                            i.putExtra(MsgClientService.LOGINSUCCESS, true);
                            sendBroadcast(i);
                        }
                    }
                }
            }
        };

        // 网络变化侦听器
        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean networkState) {
                LogUtils.debug(TAG, "Receiver:消息页面--网络连接通知:网络状态：" + networkState + "；isFirst:" + isFirst);

                // 在消息页面时，判断网络类型是否切换
                String currentNetType = NetWorkUtils.getNetType(MsgClientService.this);
                // The type strings are parsed as integers to look up display names, so
                // NetWorkUtils.getNetType and AppConstants.netType must hold numeric text.
                String currentNetTypeName = NetTypeEnums.valueOf(Integer.parseInt(currentNetType)).getNetName();
                String lastNetType = AppConstants.netType;
                String lastNetTypeName = NetTypeEnums.valueOf(Integer.parseInt(lastNetType)).getNetName();
                LogUtils.debug(TAG, "之前网络类型：" + lastNetTypeName + "，当前网络类型：" + currentNetTypeName);
                // Updated before the msgClient check, so the stored type tracks every change even
                // when no client exists.
                AppConstants.netType = currentNetType; // 切换当前网络类型

                if (msgClient != null) {
                    LogUtils.debug(TAG, "msgClient不为空");
                    // Registering for the sticky CONNECTIVITY_ACTION delivers the current state at
                    // once; that first callback is ignored so startup does not trigger a
                    // reconnect.
                    if (isFirst) {// 第一次进入消息，不去处理广播
                        isFirst = false;
                    } else if (networkState) {// 非第一次进入消息页面时，接收到网络变化广播去处理
                        LogUtils.debug(TAG, "msgClient重连连接");
                        msgClient.notifyNetworkEnabled();
                    } else {
                        LogUtils.debug(TAG, "msgClient断开连接");
                        msgClient.disconnect();
                    }
                }
            }
        });

        timeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver
                // registered in code, as here.
                if (intent != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    // 每分钟检查服务是否存活
                    if (isAlive(context)) {
                        LogUtils.debug(TAG, AreaPackageConfig.getAppShortName()
                                + "君存活中");
                    } else {

                        //启动服务
                        Intent intentNew = new Intent(context, MsgClientService.class);
                        // Starting an already running service only repeats onStartCommand, so this
                        // is harmless if isAlive gave a false negative.
                        startService(intentNew);
                    }
                }
            }
        };

        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenLock, screenFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.debug(TAG, "onStartCommand");
        if (msgClient == null) {
            msgClient = new MsgClient();
        }
        // A user passed in the intent is compared with the current one. If no valid current user
        // is held (null, ldUserId 0 or empty jytUserId), it is adopted. If either id differs, it
        // replaces the current user and the old connection is closed. If both ids match, the
        // method returns early without re-initialising.
        if (intent != null && intent.getSerializableExtra("LoginUser") != null) {
            LoginedUser user = (LoginedUser) intent.getSerializableExtra("LoginUser");
            if (loginedUser == null || loginedUser.getLdUserId() == 0 || Validators.isEmpty(loginedUser.getJytUserId())) {
                loginedUser = user;
            } else {
                if (!loginedUser.getJytUserId().equals(user.getJytUserId())
                        || loginedUser.getLdUserId() != user.getLdUserId()) {
                    loginedUser = user;
                    msgClient.close();
                } else {
                    return START_STICKY;
                }
            }
        } else {
            // No user extra, as when the system restarts a sticky service with a null intent, so
            // the last saved login is used.
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }

        LogUtils.error(TAG, msgClient.toString());
        // initMsgClient runs only when checkLoginedUser returns false for the chosen user.
        if (!BaseActivityUtils.checkLoginedUser(loginedUser)) {
            initMsgClient();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which reaches
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // Closing the client before unregistering leaves no receiver able to reconnect it during
        // teardown.
        msgClient.close();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(screenLock);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "onBind");
        // Binding also re-runs initialisation when the client is missing or not logged in, so an
        // activity binding first still gets a connection.
        if (msgClient == null || !msgClient.isLogined()) {
            LogUtils.debug(TAG, "onBind---msgClient为空或socket未登录，初始化msgClient");
            initMsgClient();
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "onUnBind");
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again after all had unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.debug(TAG, "onReBind");
        super.onRebind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * 내부클라스, socket Service
     *
     */
    public class MBinder extends Binder {
        /**
         * Works only for callers in the same process, which can cast the IBinder to MBinder and
         * use the service directly.
         */
        public MsgClientService getService() {
            return MsgClientService.this;
        }
    }

    /**
     * 获取 MsgClient
     */
    public MsgClient getMsgClient() {
        return msgClient;
    }

    /**
     * 判断服务是否在运行
     *
     * @param context
     * @return true在运行
     */
    public static boolean isAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many running services are returned, so the scan
        // sees the full list.
        List<RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        if (Validators.isEmpty(runningServiceInfos)) {
            return false;
        } else {
            for (RunningServiceInfo info : runningServiceInfos) {
                // Compared against a fixed class name string, so a rename or move of this class
                // must update the literal too.
                if (info.service.getClassName().equals("com.velvotro.landing.service.MsgClientService")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 初始化msgClient
     */
    private void initMsgClient() {
        if (msgClient == null) {
            msgClient = new MsgClient();
        }

        if (loginedUser == null) {
            // Falls back to the saved login when onBind arrives before any onStartCommand has
            // chosen a user.
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }

        msgClient.setLoginedUser(loginedUser);
        msgClient.setContext(MsgClientService.this);
        // The connection setup runs off the thread that called onStartCommand or onBind, because
        // the socket work can block.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The server URL is expected as host:port; for example, "example.host:9000" splits
                // into serverAddr "example.host" and port 9000.
                String[] strs = StringUtils.split(loginedUser.getWebsiteConfig().getWeixinServerUrl(), ":");

                String serverAddr = strs[0];
                int serverPort = Integer.valueOf(strs[1]);
                String userId = loginedUser.getJytUserId();
                // The login token is the MD5 encoding of the same jytUserId sent as userId.
                String token = SecurityUtils.encodeByMD5(loginedUser.getJytUserId());

                msgClient.init(serverAddr, serverPort, userId, token, handler, new MsgClient.OnLoginSuccessListener() {
                    @Override
                    public void doSomething() {
                        LogUtils.debug(TAG, "socket初始化完成，发起通知");
                        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
                        intent.putExtra(LOGINSUCCESS, true);
                        // This listener produces the same broadcast as the unlock path, so
                        // receivers handle a fresh login and an unlock alike.
                        sendBroadcast(intent);
                    }
                });

            }
        });
        thread.setName("msgClientInit");
        thread.start();
    }
}
