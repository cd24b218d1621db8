/*
 * Android Service that keeps one MsgClient socket logged in for the user in
 * JytUserHelper.curJytId. onCreate registers three receivers once; onStartCommand and onBind
 * decide whether to build or rebuild the client, and initMsgClient runs MsgClient.init on a new
 * thread, notifying CallbackHelper.sSocketCallback after login. The receivers keep the link alive:
 * an unlock reconnects when logged out and online, connectivity changes notify or disconnect the
 * client, and the per-minute time tick restarts the service when the socket is not logged in.
 * msgClient, curJytId and isFirst are shared by these paths, and onDestroy closes the client and
 * unregisters the same three receivers.
 */
package com.selmelia.jyt.sdk.service;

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

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.helper.CallbackHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.receiver.NetworkBroadcastReceiver;
import com.selmelia.jyt.sdk.socket.MsgClient;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.enums.NetTypeEnums;
import com.selmelia.jyt.tool.utils.ContextUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.NetWorkUtils;
import com.selmelia.jyt.tool.utils.SecurityUtils;

import java.util.List;

public class MsgClientService extends Service {
    public static final String LOGINSUCCESS = "MsgClient.Service.LoginSuccess";
    private static final String TAG = MsgClientService.class.getSimpleName();

    /**
     * Returned from every onBind; callers use getService() to reach this instance and its
     * msgClient directly.
     */
    private MBinder binder = new MBinder();

    private BroadcastReceiver screenLock;
    private NetworkBroadcastReceiver networkReceiver;
    private BroadcastReceiver timeReceiver;

    /**
     * Stays true until the first network callback, which only clears it and never touches the
     * client.
     */
    private boolean isFirst = true;
    public MsgClient msgClient = new MsgClient();

    /**
     * Created with no Looper argument, so it is tied to the thread that constructs the service,
     * the main thread, and is handed to MsgClient.init.
     */
    private Handler handler = new Handler();

    /**
     * The user id the current client was initialised for; each onStartCommand compares it with
     * JytUserHelper.curJytId to spot a user switch.
     */
    private String curJytId;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        initAndRegister();
    }

    private void initAndRegister() {

        screenLock = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, intent.getAction());

                // Screen on and off are only logged; only ACTION_USER_PRESENT can lead to a
                // reconnect.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕亮屏");
                }
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕锁屏");
                }
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕解锁");

                    if (msgClient != null) {
                        LogUtils.debug(TAG, "解锁 msgClient不为空");

                        boolean hasNetWork = ContextUtils.isNetworkAvailable(MsgClientService.this);
                        LogUtils.debug(TAG, "解锁后，hasNetWork = " + hasNetWork);

                        // 解锁后socket未登录且有网络时重连
                        if (!msgClient.isLogined()) {
                            LogUtils.error(TAG, "解锁后，msgClient isLogin = false");
                            MsgClient.saveRespLog("解锁后，msgClient isLogin = false");

                            // Without a network nothing is retried here; a later unlock, network
                            // callback or time tick is the next chance.
                            if (hasNetWork) {
                                msgClient.reconnect();
                            }
                        }
                    }
                }

            }
        };

        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean isNetworkEnable) {
                LogUtils.debug(TAG,
                        "Receiver:消息页面--网络连接通知:网络状态：" + isNetworkEnable + "；isFirst:" + isFirst);

                // Both the current and the stored type must be numeric strings for
                // Integer.parseInt and NetTypeEnums.valueOf; AppConstants.netType is then
                // overwritten so the next callback compares against this one.
                String netType = NetWorkUtils.getNetType(MsgClientService.this);
                String curNetType = NetTypeEnums.valueOf(Integer.parseInt(netType)).getNetName();
                String lastNetType = NetTypeEnums.valueOf(Integer.parseInt(AppConstants.netType))
                                                 .getNetName();
                LogUtils.debug(TAG, "之前网络类型：" + lastNetType + "，当前网络类型：" + curNetType);
                AppConstants.netType = netType;

                if (msgClient != null) {
                    LogUtils.debug(TAG, "msgClient不为空");
                    // 首次回调只清除标记
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        // An enabled network only notifies the client, while a lost network
                        // disconnects it outright.
                        if (isNetworkEnable) {
                            LogUtils.debug(TAG, "msgClient重连连接");
                            msgClient.notifyNetworkEnabled();
                        } else {
                            LogUtils.debug(TAG, "msgClient断开连接");
                            msgClient.disconnect();
                        }
                    }
                }
            }

        });

        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    // When alive, startService is called only if the client is missing or not
                    // logged in, which sends the request through onStartCommand's user and login
                    // checks; when not alive it is always called.
                    if (MsgClientService.isAlive(context)) {
                        LogUtils.debug(TAG, "MsgClientService存活中");
                        // 已存活，检测socket链路
                        if (msgClient == null || (!msgClient.isLogined())) {
                            // socket已断开
                            LogUtils.debug(TAG, "socket已断开");
                            Intent mIntent = new Intent(context, MsgClientService.class);
                            // startService on a running service creates no second instance; it
                            // delivers another onStartCommand.
                            startService(mIntent);
                        } else {
                            LogUtils.debug(TAG, "socket登录中");
                        }
                    } else {
                        // 重启MsgClientService
                        Intent mIntent = new Intent(context, MsgClientService.class);
                        startService(mIntent);
                    }
                }
            }
        };

        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // 用于MsgClientService的保活
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // One receiver handles all three screen actions and tells them apart by the action string.
        IntentFilter ScreenLockFilter = new IntentFilter();
        ScreenLockFilter.addAction(Intent.ACTION_SCREEN_ON);
        ScreenLockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ScreenLockFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenLock, ScreenLockFilter);
    }

    @SuppressWarnings("static-access")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.debug(TAG, "onStartCommand");

        if (msgClient == null) {
            msgClient = new MsgClient();
        }

        // Three cases: with no stored id the current one is adopted and the client is initialised;
        // the same user returns early when logged in or kicked out, so a kicked-out session is not
        // reconnected here; a different user closes the old client first, e.g. stored "A" and
        // current "B" closes, stores "B", then initialises.
        if (Validators.isEmpty(curJytId)) {
            curJytId = JytUserHelper.curJytId;
        } else if (curJytId.equals(JytUserHelper.curJytId)) { // 同一个用户
            if (msgClient.isLogined() || msgClient.isKickedOut()) {
                // START_STICKY asks the system to recreate the service after it is killed, which
                // restarts this check.
                return super.START_STICKY;
            }
        } else { // 不同一个用户
            LogUtils.debug(TAG, "不是同一个用户，即将socket退出重连");
            curJytId = JytUserHelper.curJytId;
            msgClient.close();
        }

        LogUtils.error(TAG, msgClient.toString());
        // Also reached for the same user when neither logged in nor kicked out, so each such start
        // begins another initialisation.
        initMsgClient();

        return super.START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");

        // Each of the three receivers registered in initAndRegister is unregistered exactly once;
        // unregistering one that is not registered throws IllegalArgumentException.
        msgClient.close();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(screenLock);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        LogUtils.debug(TAG, "onBind");
        // Unlike onStartCommand this checks only the login state and does not compare user ids.
        if (msgClient == null || (!msgClient.isLogined())) {
            LogUtils.debug(TAG, "onBind---msgClient为空或socket未登录，初始化msgClient");
            initMsgClient();
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "onUnBind");
        // Returning true makes the system call onRebind rather than onBind when clients bind
        // again.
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

    public MsgClient getMsgClient() {
        return msgClient;
    }

    public class MBinder extends Binder {
        public MsgClientService getService() {
            return MsgClientService.this;
        }
    }

    @SuppressWarnings("static-access")
    public static boolean isAlive(Context context) {
        boolean isAlive = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> runningServiceInfos = am
                .getRunningServices(Integer.MAX_VALUE);
        if (!Validators.isEmpty(runningServiceInfos)) {
            for (RunningServiceInfo info : runningServiceInfos) {
                if (info.service.getClassName().equals(
                        MsgClientService.class.getCanonicalName())) {
                    isAlive = true;
                    break;
                }
            }
        }
        return isAlive;
    }

    private void initMsgClient() {
        if (msgClient == null) {
            msgClient = new MsgClient();
        }
        // Covers onBind arriving before any onStartCommand has stored a user id.
        if (Validators.isEmpty(curJytId)) {
            curJytId = JytUserHelper.curJytId;
        }

        // Set on the calling thread before the init thread starts, so the client has its Context
        // before init runs.
        msgClient.setContext(this);

        // Init runs on a separate named thread so the lifecycle method that called it returns at
        // once; each call starts a new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String entryServer = JytEnvConfigs.getInstance().getEntryServer();
                int port = JytEnvConfigs.getInstance().getEntryServerPort();
                String userKey = curJytId;
                // The password is derived only from the user id by MD5, so changing curJytId
                // changes both credentials.
                String psw = SecurityUtils.encodeByMD5(userKey);

                // MsgClient初始化完毕后，执行登录成功监听
                msgClient.init(entryServer, port, userKey, psw, handler,
                        new MsgClient.OnLoginSuccessListener() {
                            @Override
                            public void doSomething() {
                                LogUtils.debug(TAG, "socket初始化完成，发起通知");
                                // When no socket callback is registered the connected notice is
                                // dropped without error.
                                if (CallbackHelper.sSocketCallback != null) {
                                    CallbackHelper.sSocketCallback.connected();
                                }
                            }
                        });
            }
        });
        thread.setName("msgClientInit");
        thread.start();
    }
}
