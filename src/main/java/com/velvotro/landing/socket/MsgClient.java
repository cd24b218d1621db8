/*
 * Keeps one socket connection to a message server for the signed-in user, reconnects it with a
 * growing delay after drops, and turns pushed messages into local database rows, session unread
 * counts, broadcasts, tray notifications and an acknowledgement sent back to the server. Callers
 * first supply a Context and a LoginedUser, then call init, which builds the client and its
 * handler, connects, and starts a background thread that purges stale message fragments. Outgoing
 * calls either block until the write finishes, or register a wrapper and wait on it until the
 * handler's response callback fills it in. Fragmented messages are buffered per message id,
 * reassembled by sequence, and checked by length and MD5 before use.
 */
package com.velvotro.landing.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.ContentMsg;
import com.velvotro.landing.entity.ContentMsgTag;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.NewMsgTypeEnum;
import com.velvotro.landing.enums.SessionEnum;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.model.GlobalMediaPlayerModel;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BadgeUtils;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DeviceUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.SecurityUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quatenex.socketserver.message.LoginReadyMessage;
import net.quatenex.socketserver.message.common.AbstractMessage;
import net.quatenex.socketserver.message.common.SocketTypeRequestMessage;
import net.quatenex.socketserver.message.common.SocketTypeResponseMessage;
import net.quatenex.socketserver.message.common.SplitedMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

/**
 * socket客户端
 * 
 */
public class MsgClient {
    /**
     * Shared limit of 10 000 ms used both for waiting on login and for waiting on a response,
     * measured from one start time.
     */
    private static long timeOut = 10 * 1000;
    /**
     * Must be set through setContext before init, because init, the broadcasts and the
     * notification code all read it.
     */
    private volatile Context context;
    /**
     * Must be set through setLoginedUser before init, which reads its user id and type to open
     * NoticeDB.
     */
    private volatile LoginedUser loginedUser;
    private PreferenceModel preferenceModel;
    /**
     * Replaced on each init that finds no live login; the previous instance is destroyed on a
     * separate thread.
     */
    private volatile WpcfClient client;
    /**
     * Reconnect delay in seconds: it starts at 3, grows by 3 up to 9 after each scheduled attempt,
     * is reset to 3 on a successful reconnect, and is set to 0 by reconnect().
     */
    private int waitSeconds = 3;
    /**
     * Fragment-cleanup thread; null means it is not running, which is how init and the reconnect
     * path decide whether to start it.
     */
    private Thread cleanSplitedMessageMapThread;
    private NoticeDB noticeDB;
    private Handler handler;
    private OnLoginSuccessListener onLoginSuccessListener;
    private DisconnectedListener disconnectedListener;
    private Runnable runnable;
    /**
     * Fragments still being collected, keyed by message id and then by fragment sequence number.
     */
    private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();
    /**
     * Time the latest fragment for each message id arrived; the cleanup thread uses it to expire
     * incomplete sets.
     */
    private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();
    /**
     * Pending request/response exchanges: sendMessage2WaitResponse puts a wrapper here, and
     * messageResponsed fills it and wakes the waiter.
     */
    private final ConcurrentMap<String, AbstractMessageWrap> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessageWrap>();
    private static final String TAG = MsgClient.class.getSimpleName();
    /**
     * Share of fragments received for each message id, from 0 to 99, updated on every arriving
     * fragment.
     */
    private final ConcurrentMap<String, Integer> messageId2PercentMap = new ConcurrentHashMap<String, Integer>();
    private volatile Queue<Integer> queue = new ArrayBlockingQueue<Integer>(100);
    /**
     * Monitor for callers waiting on login; successful connects in init and in the reconnect task
     * call notifyAll on it.
     */
    private final Object loginStateLock = new Object();
    /**
     * Time of the last vibration, used to keep vibrations at least two minutes apart.
     */
    private long lastVibratTime = 0;
    // 判断socket是否在重连的标记
    private volatile boolean isReconnecting = false;

    /**
     * Holder that is both the wait/notify monitor and the slot for a response; message stays null
     * until messageResponsed sets it.
     */
    private class AbstractMessageWrap {
        AbstractMessage message;
    }

    public MsgClient() {
        LogUtils.debug(TAG, "new MsgClient");
    }

    /**
     * Tells the client the system network is back, which is what its reconnection logic reacts to.
     */
    public void notifyNetworkEnabled() {
        if (client != null) {
            client.setSystemNetworkStatus(true);
        }
    }

    public interface OnLoginSuccessListener {
        void doSomething();
    }

    /**
     * Synchronized so that two overlapping calls can't both build clients; it does nothing if the
     * current client is already logged in. The handler passed here is later used to show failure
     * toasts on its thread.
     */
    public synchronized void init(String serverAddr, int serverPort, String userId, String token, Handler handlerParam, OnLoginSuccessListener onLoginSuccessListener) {
        LogUtils.debug(TAG, "init msgClient........................................" + serverAddr);
        if (isLogined()) {
            return;
        }
        this.onLoginSuccessListener = onLoginSuccessListener;
        this.handler = handlerParam;

        // The old client is destroyed on a throwaway thread so a slow teardown can't hold up the
        // synchronized init.
        if (client != null) {
            final WpcfClient oldClient = client;
            Thread thread = new Thread() {
                public void run() {
                    if (oldClient != null) {
                        try {
                            oldClient.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                }
            };
            thread.setName("");
            thread.start();
        }
        client = new WpcfClient("weixinserver", serverAddr, serverPort, userId, "", new WeixinClientHandler(), 9, 20, serverAddr + ":" + serverPort);
        // This line reads loginedUser and context, so both setters must run before init or it
        // fails here.
        noticeDB = new NoticeDB(context, String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue());

        preferenceModel = PreferenceModel.instance(context);
        client.setToken(token);

        // The unique key is stored in preferences, so the device id stays the same across runs; it
        // is created only the first time it is missing.
        String uniqueId = preferenceModel.getString("unique_key", "");
        if (Validators.isEmpty(uniqueId)) {
            uniqueId = UUIDUtils.createId();
            preferenceModel.putString("unique_key", uniqueId);
        }

        String did = uniqueId;

        // The device id is wrapped in pipe characters, so the extended information reads as the
        // user id, then |did|, between two zero bytes.
        String tempdid = "|" + did + "|";

        // Capacity is the device-id part plus 35 bytes for the two zero bytes and the user id.
        // Example: did "abc" gives "|abc|" of 5 bytes, capacity 40; with user id "12345" the
        // writes total 1+5+5+1 = 12 bytes, flip sets the limit to 12, and bs gets exactly those 12
        // bytes.
        IoBuffer buf = IoBuffer.allocate(tempdid.getBytes().length + 35);
        buf.put((byte) 0);
        buf.put(StringUtil.getBytes(userId, "UTF-8"));
        buf.put(StringUtil.getBytes(tempdid, "UTF-8"));
        buf.put((byte) 0);
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);

        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append(userId).append(":").append(did);
        LogUtils.debug(TAG, "----" + idBuilder.toString());
        client.setExtendedInformation(bs);

        // Runs when the client reports a drop; the isReconnecting flag keeps repeated drop events
        // from scheduling overlapping reconnect tasks.
        disconnectedListener = new DisconnectedListener() {
            @Override
            public void onDisconnected() {
                LogUtils.error(TAG + ":dis", "onDisconnected()---是否正在连接：" + isReconnecting);
                // 若正在重连则直接返回，否则置标记为正在重连，防止重复重连
                if (isReconnecting) {
                    return;
                }
                isReconnecting = true;
                doDisconnected();
            }

            // A kick-out by the server ends the flow with a broadcast and no reconnect; any other
            // drop shows the spinner and schedules one attempt.
            private void doDisconnected() {
                // 若是异地登陆被踢，则不进行重连
                if (client.isKickedOutByServer()) {
                    LogUtils.debug(TAG, "异地登陆被踢");
                    // 若是被踢，发送异地登录广播
                    Intent intent = new Intent(Constants.ACTION_WEIXIN_LOGIN_IN_OTHER);
                    // isReconnecting is left true on this branch, so later drop events return
                    // early until reconnect() clears it.
                    context.sendBroadcast(intent);


                } else {
                    // 否则通知首页显示转圈圈
                    noticeToOthersSocket(false);
                    // Passing false shows the home screen's connection spinner; a later true hides
                    // it again.
                    LogUtils.error(TAG, "断开连接，如果存在网络则" + waitSeconds + "S后重新连接");
                    // 判断线程是否被中断
                    if (Thread.currentThread().isInterrupted()) {
                        // An interrupted thread schedules nothing, so the flag is cleared here to
                        // let a later drop try again.
                        LogUtils.debug(TAG, "DisconnectedListener:Thread isInterrupted");
                        // 若线程被中断，则更改标记为当前已不在重连，供下一次使用
                        isReconnecting = false;
                    } else {
                        // Runs once after waitSeconds seconds; the finally block clears
                        // isReconnecting whatever the outcome, so the next drop event can schedule
                        // another attempt.
                        ThreadUtils.schedule(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!client.isLogined()) {
                                        LogUtils.error(TAG, "DisconnectedListener:begin to connect");
                                        // On a successful connect, the same steps as in init
                                        // follow: wake waiters on loginStateLock, make sure the
                                        // cleanup thread runs, send the ready message, then run
                                        // the success callback.
                                        if (client.connect()) {
                                            waitSeconds = 3;
                                            synchronized (loginStateLock) {
                                                loginStateLock.notifyAll();
                                            }
                                            if (cleanSplitedMessageMapThread == null) {
                                                initAndStartSpliteMsgMap();
                                            }
                                            sendMessage(null, null, new LoginReadyMessage(readyString()));
                                            if (MsgClient.this.onLoginSuccessListener != null) {
                                                LogUtils.error(TAG, "重连dosomething");
                                                MsgClient.this.onLoginSuccessListener.doSomething();
                                            }
                                            LogUtils.error(TAG, "DisconnectedListener:connect success");

                                        }
                                    } else {
                                        // If the client logged in by itself before this task ran,
                                        // only the spinner is hidden and no connect is made.
                                        LogUtils.error(TAG, "重连时发现已登录");
                                        noticeToOthersSocket(true);
                                        isReconnecting = false;
                                    }

                                } catch (WpcfException e) {
                                    LogUtils.error(TAG, e);
                                } catch (EntryServerException e) {
                                    LogUtils.error(TAG, e);
                                } catch (EntryServerConnectionException e) {
                                    LogUtils.error(TAG, e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // 重连流程结束后重置标记，允许下一轮重连
                                    isReconnecting = false;
                                }

                            }
                        }, waitSeconds * 1000);
                        // Backoff sequence from the start is 3, 6, 9, 9 seconds; after reconnect()
                        // has set it to 0 the next attempt is immediate and the one after waits 3
                        // seconds.
                        if (waitSeconds < 9) {
                            waitSeconds += 3;
                        }
                    }
                }

            }
        };

        client.setDisconnectedListener(disconnectedListener);


        try {
            // First connect attempt; each exception type becomes a short toast posted through the
            // handler. The cleanup thread below starts even when this attempt fails.
            if (client.connect()) {
                synchronized (loginStateLock) {
                    loginStateLock.notifyAll();
                }
                sendMessage(null, null, new LoginReadyMessage(readyString()));
                if (onLoginSuccessListener != null) {
                    LogUtils.error(TAG, "登陆dosomething");
                    onLoginSuccessListener.doSomething();
                }
            }
        } catch (WpcfException e) {
            ToastUtils.displayTextShort2Handler(context, "连接服务器失败，稍后重试...", handler);
            LogUtils.error(TAG, e);
        } catch (EntryServerException e) {
            LogUtils.error(TAG, e);
            ToastUtils.displayTextShort2Handler(context, "查找服务器失败，稍后重试...", handler);
        } catch (EntryServerConnectionException e) {
            LogUtils.error(TAG, e);
            ToastUtils.displayTextShort2Handler(context, "查找服务器失败，稍后重试...", handler);
        } catch (Exception e) {
            ToastUtils.displayTextShort2Handler(context, "连接失败，稍后重试...", handler);
            e.printStackTrace();
        }
        if (cleanSplitedMessageMapThread == null) {
            initAndStartSpliteMsgMap();
        }
    }

    /**
     * Every 300 seconds it drops fragment sets whose last fragment is over 6 minutes old. Example:
     * a set last seen at minute 0 survives a pass at minute 5 and is removed at minute 10.
     * Interruption by close() ends the loop.
     */
    private void initAndStartSpliteMsgMap() {
        cleanSplitedMessageMapThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        TimeUnit.SECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag lets the check just below stop the thread
                        // instead of running another pass.
                        Thread.currentThread().interrupt();
                    }

                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    try {
                        // ConcurrentHashMap iteration allows removal during the loop; entries
                        // removed here also clear the percent entry for the same id.
                        for (Map.Entry<String, Date> entry : splitedMessageHelpMap.entrySet()) {
                            Date date = DateUtils.addMinute(entry.getValue(), 6);
                            if (date.before(new Date())) {
                                splitedMessageMap.remove(entry.getKey());
                                splitedMessageHelpMap.remove(entry.getKey());
                                messageId2PercentMap.remove(entry.getKey());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, e);
                    }
                }
            }
        };
        cleanSplitedMessageMapThread.start();
    }


    /**
     * Payload of the ready message sent after each connect: the user's sId and the app version
     * name from resources.
     */
    private String readyString() {
        JSONObject object = new JSONObject();
        object.put("sId", loginedUser.getJytUserId());
        object.put("ver", AppApplication.getContext().getResources().getString(R.string.appVerName));
        return object.toString();
    }

    /**
     * Tells listeners that the message flow changed; needRefresh is true only after the channel
     * list was fetched again.
     */
    private void noticeMsgFlowModuleToRefresh(boolean needRefresh) {
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.REFRESH_MSG_FLOW.getValue());
        intent.putExtra("need_refresh", needRefresh);
        context.sendBroadcast(intent);
    }

    private void noticeMsgSession() {
        LogUtils.debug(TAG, "发送刷新消息会话广播");
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.REFRESH_SESSION.getValue());
        context.sendBroadcast(intent);
    }

    /**
     * Removes the stored class-list update time before broadcasting that the class list should
     * refresh.
     */
    private void noticeClazzInfo() {
        noticeDB.removeKey("clazz.list.last.update.time");
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.REFRESH_CLAZZ_LIST.getValue());
        context.sendBroadcast(intent);
    }

    // 通知首页顶部显示或隐藏socket转圈圈
    private void noticeToOthersSocket(boolean flag) {
        // Extra value true hides the spinner and false shows it; nothing is sent while context is
        // still null.
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("socket_no_network", flag);
        if (context != null) {
            context.sendBroadcast(intent);
            LogUtils.debug(TAG, "通知首页顶部" + (flag ? "隐藏" : "显示") + "socket转圈圈");
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        LogUtils.debug(TAG, "msgClient disconnect");
        // Only marks the network as down on the client; the client object and the reconnect
        // listener stay in place.
        if (client != null) {
            client.setSystemNetworkStatus(false);
        }
    }

    /**
     * 重连
     */
    public void reconnect() {
        LogUtils.debug(TAG, "msgClient reconnect");
        // Requires a prior init, since the listener is built there. Clearing the flag and setting
        // the delay to 0 lets the next drop event reconnect at once.
        if (client != null && disconnectedListener != null) {
            isReconnecting = false;
            waitSeconds = 0;
            client.setSystemNetworkStatus(true);
        }
    }

    /**
     * 关闭连接
     */
    public void close() {
        LogUtils.debug(TAG, "close msgClient");
        // Interrupting ends the cleanup thread at its next check, and nulling the field lets a
        // later init start a new one.
        if (cleanSplitedMessageMapThread != null) {
            cleanSplitedMessageMapThread.interrupt();
            cleanSplitedMessageMapThread = null;
        }
        // The client field keeps the destroyed instance, so isLogined asks that instance
        // afterwards.
        if (client != null) {
            try {
                client.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False when init has never built a client; otherwise whatever the client reports.
     */
    public boolean isLogined() {
        return client == null ? false : client.isLogined();
    }

    /**
     * Blocks for a response to a sent message. The steps are: wait up to timeOut for login,
     * register a wrapper under the message id, send, wait on the wrapper, then remove it and
     * return its message. Returns null only when no client exists.
     */
    public AbstractMessage sendMessage2WaitResponse(String toUserName, String messageId, AbstractMessage message, long timeOutMillis) throws TimeoutException {
        LogUtils.debug("ThreadId:msgClient", Thread.currentThread().getThreadGroup().getName() + ":" + Thread.currentThread().getThreadGroup().toString() + ":" + Thread.currentThread().getThreadGroup().activeCount() + ":" + Thread.currentThread().getThreadGroup().activeGroupCount());
        LogUtils.debug("ThreadId:msgClient", "sendForResp : " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + ":" + message.getClass().getSimpleName());

        if (client == null) {
            return null;
        }

        long beginTime = System.currentTimeMillis();
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "startTimeMillis = " + beginTime);
        // Only one wait is made; a notifyAll from a successful connect wakes it early, otherwise
        // the time check below decides.
        synchronized (loginStateLock) {
            if (!client.isLogined()) {
                try {
                    loginStateLock.wait(timeOut);
                    long endTime = System.currentTimeMillis();
                    // Elapsed time of at least timeOut counts as a failed login: the disconnect
                    // listener is fired to start a reconnect, a line goes to the response log, and
                    // TimeoutException is thrown.
                    if (endTime - beginTime >= timeOut) {

                        if (disconnectedListener != null) {
                            disconnectedListener.onDisconnected();
                        }
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "loginStateLock wait timeout");
                        saveRespLog(message.getClass().getSimpleName() + ":loginStateLock wait timeout" + "-clientLockState:" + client.isLogined());
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait restores the interrupt flag and is reported to the
                    // caller as a timeout.
                    Thread.currentThread().interrupt();
                    LogUtils.debug(TAG + ":sendMessage2WaitResponse", "loginStateLock InterruptedException");
                    saveRespLog(message.getClass().getSimpleName() + ":loginStateLock InterruptedException");
                    throw new TimeoutException("timeout");
                }
            }
        }

        // A blank id gets a new one, because responses are matched to this caller by message id.
        if (StringUtils.isEmpty(messageId)) {
            messageId = UUIDUtils.createId();
        }

        AbstractMessageWrap amw = new AbstractMessageWrap();
        // The wrapper is registered before sending, so a fast response already finds it in the
        // map.
        messageId2RespMsgMap.put(messageId, amw);

        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "start to send Message");
        client.sendMessage(messageId, message.getCommand(), message.getBytes(), toUserName);

        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait for Resp");
        // Waits on the wrapper that messageResponsed notifies after setting its message.
        synchronized (amw) {
            try {
                amw.wait(timeOut);
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait timeout or notify");
                long endTime = System.currentTimeMillis();
                // Elapsed time runs from beginTime, so time spent waiting for login counts toward
                // this limit. At or past the limit, a response that arrived is still returned;
                // otherwise TimeoutException is thrown.
                if (endTime - beginTime >= timeOut) {
                    AbstractMessage resp = messageId2RespMsgMap.remove(messageId).message;
                    if (resp != null) {
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp message");
                        return resp;
                    } else {
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp Null");
                        saveRespLog(message.getClass().getSimpleName() + ":resp Null");
                        throw new TimeoutException("timeout");
                    }
                }
            } catch (InterruptedException e) {
                // The wrapper is removed here so an interrupted call leaves no entry in the map.
                messageId2RespMsgMap.remove(messageId);
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp InterruptedException");
                saveRespLog(message.getClass().getSimpleName() + ":resp InterruptedException");
                throw new TimeoutException("timeout");
            }
        }

        // Reached when woken before the limit; the wrapper is removed so the map does not grow.
        return messageId2RespMsgMap.remove(messageId).message;
    }

    /**
     * Returns true only after the write future reports the bytes written; false means not logged
     * in, a failed write, or an interrupted wait.
     */
    public boolean sendMessage(String toUserName, String messageId, AbstractMessage message) {
        if (!isLogined()) {
            LogUtils.debug(TAG + ":sendMessage", "client closed");
            return false;
        }
        // Missing network is only logged; the send still goes ahead.
        if (!ContextUtils.isNetworkAvailable(context)) {
            LogUtils.debug(TAG + ":sendMessage", "network none");
        }

        if (StringUtils.isEmpty(messageId)) {
            messageId = UUIDUtils.createId();
        }
        LogUtils.debug(TAG + ":sendMessage", "loginLock");
        if (!client.isLogined()) {
            return false;
        } else {
            LogUtils.debug(TAG + ":sendMessage", "begin send:" + message.getClass().getSimpleName());
            // Ready messages log their JSON payload so the sId and version appear in the debug
            // log.
            if (message instanceof LoginReadyMessage) {
                LoginReadyMessage mes = (LoginReadyMessage) message;
                LogUtils.debug(TAG + ":sendMessage", message.getClass().getSimpleName() + ":" + mes.getParamsJson());
            }
            // 等待异步发送结果
            WriteFuture future = client.sendMessage(messageId, message.getCommand(), message.getBytes(), toUserName);
            try {
                // Blocks the caller until the write completes; an interrupt restores the flag and
                // leaves the result to the check below.
                future.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (future.isDone() && future.isWritten()) {
                LogUtils.debug(TAG + ":sendMessage", "send success");
                return true;
            } else {
                LogUtils.debug(TAG + ":sendMessage", "send failed");
                return false;
            }
        }
    }

    /**
     * Sends each fragment under one shared message id so the receiver can group them. It stops at
     * the first failed send or when the thread is interrupted, and returns true only if every
     * fragment went out.
     */
    public boolean sendSplitedMessages(String toUserName, String messageId, AbstractMessage... splitedMessages) {
        boolean allSend = false;
        // Without login or network nothing is sent and false is returned.
        if (isLogined() && ContextUtils.isNetworkAvailable(context)) {
            LogUtils.debug("debug.out", "splitedMessageCount:" + splitedMessages.length);
            if (StringUtils.isEmpty(messageId)) {
                messageId = UUIDUtils.createId();
            }
            for (AbstractMessage m : splitedMessages) {
                boolean send = sendMessage(toUserName, messageId, m);
                if (!send) {
                    return allSend;
                }

                if (Thread.currentThread().isInterrupted()) {
                    return allSend;
                }
            }
            allSend = true;
        }
        return allSend;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    // 通知显示到托盘
    private void notifyToWindow(String contentText, String title, String clientId, boolean notify, Intent intent) {
        // CLEAR_TOP is applied on top of the flags the caller already set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // In the background a notification with a badge is always shown; in the foreground it is
        // shown only when notify is true. Vibration and sound follow in both cases.
        if (DeviceUtils.isApplicationBroughtToBackground(context)) {
            LogUtils.debug(TAG, "程序在后台");
            showNoticeInTop(contentText, title, clientId, intent, true);
            doVibration();
            playVoice();
        } else if (notify) {
            LogUtils.debug(TAG, "程序在前台");
            showNoticeInTop(contentText, title, clientId, intent, false);
            doVibration();
            playVoice();
        }
    }

    // 显示到托盘
    private void showNoticeInTop(String contentText, String title, String clientId, Intent intent, boolean isBackground) {
        // The "new_msg" setting defaults to true, so notifications show until the user turns them
        // off.
        boolean isNotice = noticeDB.getBooleanValue("new_msg", true);
        if (isNotice) {
            // A random request code gives every notification its own PendingIntent, so an earlier
            // tap target is not replaced.
            PendingIntent penIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // The area name is the default title; a non-empty title argument overrides it.
            String tit = AreaPackageConfig.getCurrentEnum().getNameValue();
            if (!Validators.isEmpty(title)) {
                tit = title;
            }

            // Image tags are filtered out of the text before it is used as ticker and body.
            String subTil = StringUtil.filterImgTag(contentText);

            NotificationCompat.Builder buidler = new NotificationCompat.Builder(context);
            int iconId = AreaPackageConfig.getLogo(context);
            // From API 21 the notification icon is used instead of the logo for the small icon.
            if (Build.VERSION.SDK_INT >= 21) {
                iconId = AreaPackageConfig.getNotificationIcon(context);
            }
            Notification notif = buidler.setContentIntent(penIntent).setSmallIcon(iconId).setTicker(subTil).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(tit).setContentText(subTil).setLights(0x00FF00, 1000, 300)
                    .setContentIntent(penIntent).build();

            // The badge count is updated only when the app is in the background.
            if (isBackground) {
                BadgeUtils.setBadgeCountInBackground(context, notif, clientId);
            }

            NotificationManager mNotif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag clientId with one fixed id means each new notification for a user replaces that
            // user's previous one in the tray.
            mNotif.notify(clientId, 1_314_312_973, notif);
        }
    }

    /**
     * 执行震动
     */
    public void doVibration() {
        // True when more than 120 000 ms have passed since the last vibration. Example: a
        // vibration at 0 s blocks calls at 60 s, and a call at 121 s vibrates again.
        boolean flag = System.currentTimeMillis() - lastVibratTime > 2 * 60 * 1000;

        boolean isNoticeShake = noticeDB.getBooleanValue("new_msg_shake", true);
        // The timestamp moves only when a vibration really runs, so suppressed calls don't extend
        // the quiet window.
        if (isNoticeShake && flag) {
            lastVibratTime = System.currentTimeMillis();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
    }

    /**
     * 播放声音
     */
    public void playVoice() {
        // The shared player is reused, so a sound already playing is never restarted or
        // overlapped.
        MediaPlayer player = GlobalMediaPlayerModel.getInstance().getPlayer();
        try {
            boolean isNoticeSound = noticeDB.getBooleanValue("new_msg_sound", true);

            if (!player.isPlaying()) {
                if (isNoticeSound) {
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // A notification stream volume of 0 skips the sound even when the sound
                    // setting is on.
                    if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                        player.reset();
                        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                        player.setDataSource(context, uri);
                        LogUtils.debug(TAG, uri.toString());
                        player.prepare();
                        player.start();
                        LogUtils.debug(TAG, "play voice");
                        // Resetting on completion returns the player to its idle state, so the
                        // next playVoice can set a new data source.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.toString());
        }
    }

    // 保存log
    public static void saveRespLog(String response) {
        StringBuilder logText = new StringBuilder();
        logText.append("SOCKET:");
        logText.append(DateUtils.date2StringBySecond(new Date())).append("：");
        logText.append("\t").append(response);
        File file = new File(Constants.LOG_OUT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        FileUtils.writeLogcat(logText.toString(), Constants.LOG_OUT_PATH + "respLog.log", AppApplication.getContext());
    }

    /**
     * Callback target of the client: pushed messages arrive in receivedMessage, answers to our
     * requests in messageResponsed.
     */
    private class WeixinClientHandler implements WpcfClientHandler {

        /**
         * Adds one fragment and returns the rebuilt message only when the set is complete and
         * passes the length and MD5 checks; otherwise it returns null.
         */
        private AbstractMessage filterSplitedMessageToRealMessage(String messageId, SplitedMessage sm) {
            // 以intern后的messageId作为锁对象
            String lockId = messageId.intern();

            // putIfAbsent makes two threads that see the first fragments of one id at the same
            // time share a single inner map.
            ConcurrentMap<Integer, SplitedMessage> splitedMap = splitedMessageMap.get(lockId);
            if (splitedMap == null) {
                splitedMap = new ConcurrentHashMap<Integer, SplitedMessage>();

                ConcurrentMap<Integer, SplitedMessage> tempMap = splitedMessageMap.putIfAbsent(lockId, splitedMap);
                if (tempMap != null) {
                    splitedMap = tempMap;
                }
            }

            // Refreshing the time on every fragment keeps a set that is still arriving from being
            // purged by the cleanup thread.
            splitedMessageHelpMap.put(lockId, new Date());
            // 把分割消息放入map
            splitedMap.put(sm.getSequence(), sm);
            // 计算百分比
            int percent = (int) (splitedMap.size() * 100.0 / sm.getSplitedNum());
            if (percent >= 100) {
                percent = 99;
            }
            messageId2PercentMap.put(lockId, percent);
            // 通知等待获取百分比线程唤醒
            synchronized (lockId) {
                // The interned id is the same object for equal ids, so threads waiting on that id
                // for progress are woken here.
                lockId.notifyAll();
            }

            // 若分割消息个数不匹配，不做处理，直接返回
            SplitedMessage firstSplitedMessage = splitedMap.get(0);

            // 收到完整消息才返回
            AbstractMessage realMessage = null;
            // The fragment with sequence 0 supplies the total count, the original length, the MD5
            // and the original command, so nothing is rebuilt until it has arrived.
            if (firstSplitedMessage == null) {
                return null;
            }
            // When complete, the set leaves both tracking maps before it is rebuilt, so the
            // cleanup thread won't touch it.
            if (firstSplitedMessage.getSplitedNum() == splitedMap.size()) {
                splitedMessageMap.remove(lockId);
                splitedMessageHelpMap.remove(lockId);
            } else {
                return null;
            }

            // 得到完整消息后，把分割的消息按序号码排列
            List<SplitedMessage> list = new ArrayList<SplitedMessage>(splitedMap.values());
            // Fragments can arrive in any order, so they are sorted by sequence before their
            // bodies are joined.
            Collections.sort(list, new Comparator<SplitedMessage>() {
                @Override
                public int compare(SplitedMessage o1, SplitedMessage o2) {
                    return o1.getSequence() - o2.getSequence();
                }
            });

            // 各分割消息的长度之和须与原始长度一致
            long totalLength = 0;
            // Null bodies count as zero bytes, so the sum must equal the original length exactly
            // or the set is dropped.
            for (SplitedMessage m : list) {
                byte[] body = m.getBody();
                totalLength += body == null ? 0 : body.length;
            }
            if (firstSplitedMessage.getOriginalLength() < 0 || totalLength != firstSplitedMessage.getOriginalLength()) {
                LogUtils.error(TAG, "分割消息长度不一致");
                return null;
            }

            // 把按序号码排好的分割消息重新组合没分割前的byte[]
            ByteBuffer buf = ByteBuffer.allocate(firstSplitedMessage.getOriginalLength());
            // The length check above guarantees the bodies fill the buffer exactly, without
            // overflow.
            for (SplitedMessage m : list) {
                if (m.getBody() != null) {
                    buf.put(m.getBody());
                }
            }

            buf.flip();
            byte[] bs = new byte[buf.remaining()];
            buf.get(bs);
            // 验证是否是正确的消息，通过byte[]的长度和md5验证
            if (bs.length != firstSplitedMessage.getOriginalLength()) {
                realMessage = null;
            } else {
                // An MD5 mismatch discards the message even when the length is right.
                String md5 = SecurityUtils.encodeByMD5(bs);
                if (!md5.equals(firstSplitedMessage.getMd5())) {
                    LogUtils.error(TAG, "md5不一致");
                    realMessage = null;
                } else {
                    LogUtils.debug(TAG, "bs.length:" + bs.length);
                    // 还原消息
                    realMessage = AbstractMessage.fromBytes(firstSplitedMessage.getOriginalCommand(), bs);
                }

            }

            // fromBytes uses the original command from fragment 0, so the rebuilt message has its
            // pre-split type.
            return realMessage;
        }

        @Override
        public void receivedMessage(IoSession session, String fromId, String messageId, int command, byte[] bytes) {
            // Pushed messages: a fragment goes through reassembly, and only a complete
            // SocketTypeRequestMessage is dispatched; other types are ignored.
            LogUtils.debug(TAG, "receivedMessage----" + "command=" + command + ",byte[] size = " + bytes.length);
            LogUtils.debug(TAG + "mytime", "mytime:" + new Date().getTime());
            // 初始化成消息
            AbstractMessage message = null;
            message = AbstractMessage.fromBytes(command, bytes);

            if (message != null) {
                LogUtils.debug(TAG, "MessageType = " + message.getClass());

                // Interning makes equal message ids share one String object, which the reassembly
                // code uses as its lock.
                String lockId = messageId.intern();
                if (message instanceof SplitedMessage) {
                    LogUtils.debug(TAG, "收到分割的消息");
                    SplitedMessage sm = (SplitedMessage) message;
                    AbstractMessage temp = filterSplitedMessageToRealMessage(lockId, sm);
                    if (temp == null) {
                        return;
                    } else {
                        message = temp;
                    }
                }

                if (message instanceof SocketTypeRequestMessage) {
                    dealToClientMsgMessage(message, lockId);
                }
            } else {
                return;
            }
        }

        /**
         * Response path: after any reassembly, the message is handed to the sender waiting under
         * this id; a response with no registered wrapper is dropped.
         */
        @Override
        public void messageResponsed(String fromId, String messageId, int command, byte[] bytes) {
            // 初始化成消息
            AbstractMessage message = null;

            message = AbstractMessage.fromBytes(command, bytes);

            if (message != null) {
                if (message instanceof SplitedMessage) {
                    LogUtils.debug(TAG, "收到分割的消息响应");
                    SplitedMessage sm = (SplitedMessage) message;
                    AbstractMessage temp = filterSplitedMessageToRealMessage(messageId, sm);
                    if (temp == null) {
                        return;
                    } else {
                        message = temp;
                    }
                }

                LogUtils.debug(TAG, "messageResponsed:" + message.getClass().getSimpleName());

                AbstractMessageWrap amw = messageId2RespMsgMap.get(messageId);

                if (amw != null) {
                    LogUtils.debug(TAG, "messageResponsed:amw = " + amw + ",message = " + message);
                    // The message is stored before notifyAll, so the woken sender reads it from
                    // the wrapper.
                    amw.message = message;
                    synchronized (amw) {
                        amw.notifyAll();
                    }
                }
            }

        }

        @Override
        public void kickedOutByServer() {
        }

        // 处理服务端推送的socket请求消息，按命令分发
        private void dealToClientMsgMessage(AbstractMessage message, String messageId) {
            // Empty JSON is ignored, and only the one command value in the switch is handled;
            // other commands are dropped.
            LogUtils.debug(TAG, "收到socket消息");
            SocketTypeRequestMessage socketTypeRequestMessage = (SocketTypeRequestMessage) message;
            int command = socketTypeRequestMessage.getCommand();
            LogUtils.debug(TAG, "消息命令：" + command);
            String jsonStr = socketTypeRequestMessage.getParamsJson();
            LogUtils.debug(TAG, "消息具体内容Json: " + jsonStr);
            if (Validators.isEmpty(jsonStr)) {
                LogUtils.debug(TAG, "收到的消息没有内容，后续不作处理");
                return;
            }
            switch (command) {
                case 131073:
                    dealMsgFlowData(command, jsonStr, messageId);
                    break;
                default:
                    break;
            }

        }

        /**
         * Handles one pushed message-flow item: an optional class-list refresh, storage of message
         * and tags when tags exist, session unread updates, a channel-list fetch when needed, a
         * tray notification, and an acknowledgement to the server.
         */
        private void dealMsgFlowData(int command, String jsonStr, String messageId) {
            JSONObject msgJsonObj = JSON.parseObject(jsonStr);
            if (msgJsonObj == null) {
                LogUtils.debug(TAG, "接收到的消息体为空");
                return;
            }

            // A missing extJson becomes an empty object, so the lookups below return defaults
            // instead of failing.
            JSONObject extJsonJSON = msgJsonObj.getJSONObject("extJson");

            if (extJsonJSON == null) {
                extJsonJSON = new JSONObject();
            }
            LogUtils.debug(TAG, "转化后的extJson：" + extJsonJSON.toJSONString());

            String sendName = JsonEntityUtils.getNotNullString(msgJsonObj, "sendName");

            String notnifyName = "";

            // An empty sender name makes the notification title fall back to the area name.
            if (Validators.isEmpty(sendName)) {
                notnifyName = AreaPackageConfig.getCurrentEnum().getNameValue();
            } else {
                notnifyName = sendName;
            }

            String contentText = JsonEntityUtils.getNotNullString(extJsonJSON, "title");

            JSONArray tagListJSONObj = msgJsonObj.getJSONArray("tagList");

            int needRefresh = extJsonJSON.getIntValue("needRefresh");
            // With needRefresh 1 and refreshInfo "classInfo", the class list is refreshed; any
            // other refreshInfo value does nothing here.
            if (needRefresh == 1) {
                String updateType = JsonEntityUtils.getNotNullString(extJsonJSON, "refreshInfo");
                // 刷新班级信息
                if (updateType.equals("classInfo")) {
                    // 更新班级请求
                    noticeClazzInfo();
                }
            }

            // Messages without tags skip all database work and go straight to notification and
            // acknowledgement.
            if (tagListJSONObj != null && tagListJSONObj.size() > 0) {
                long sendTime = msgJsonObj.getLongValue("sendTime");
                // A missing or zero sendTime is replaced by the current time, so the stored time
                // and the session's modify time are never 0.
                if (sendTime == 0) {
                    sendTime = System.currentTimeMillis();
                }

                ContentMsg contentMsg = new ContentMsg();
                contentMsg.setOwnerId(String.valueOf(loginedUser.getLdUserId()));
                contentMsg.setUserType(loginedUser.getUserType().getValue());
                contentMsg.setMsgId(JsonEntityUtils.getNotNullString(msgJsonObj, "msgId"));
                contentMsg.setExternalMsgId(JsonEntityUtils.getNotNullString(msgJsonObj, "externalMsgId"));
                contentMsg.setAuditType(0);
                contentMsg.setAuditStatus(0);
                contentMsg.setSendName(sendName);
                contentMsg.setSendTime(sendTime);
                contentMsg.setSendObjId(msgJsonObj.getString("sendObjId"));
                contentMsg.setSendObjType(msgJsonObj.getIntValue("sendObjType"));
                contentMsg.setExtJson(extJsonJSON.toJSONString());

                // Stored under the current user's id and type; audit type and status are always
                // stored as 0 here.
                DBManager.getMsgDao().addOrUpdateMsg(String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue(), contentMsg);
                LogUtils.debug(TAG, "消息入库成功!");

                HashSet<String> tagSet = new HashSet<String>();

                List<ContentMsgTag> msgTagList = new ArrayList<ContentMsgTag>();

                // "classAudit" wins over "assistant": when both tags are present, only the
                // class-request session is updated.
                boolean updateClazzAudit = false;
                boolean updateAssistant = false;
                for (int i = 0; i < tagListJSONObj.size(); i++) {
                    String tagCode = tagListJSONObj.getString(i);

                    if (tagCode != null && tagCode.equals("classAudit")) {
                        updateClazzAudit = true;

                    }
                    if (tagCode != null && tagCode.equals("assistant")) {
                        updateAssistant = true;

                    }

                    ContentMsgTag msgTag = new ContentMsgTag();
                    msgTag.setMsgId(contentMsg.getMsgId());
                    msgTag.setTagCode(tagCode);
                    msgTagList.add(msgTag);

                    tagSet.add(tagCode);
                }

                // When neither tag is present, no session changes and no session broadcast is
                // sent.
                if (updateClazzAudit || updateAssistant) {

                    String logTip = "入班申请";

                    if (!updateClazzAudit) {
                        logTip = "蓝叮助手";
                    }
                    LogUtils.debug(TAG, "需要刷新" + logTip + "消息会话数据");

                    int newMsgType = 0;
                    int sessionType = 0;

                    if (updateClazzAudit) {
                        newMsgType = NewMsgTypeEnum.CLAZZ_REQUEST.getValue();
                        sessionType = SessionEnum.CLAZZ_REQUEST_ID.getValue();
                    } else {
                        newMsgType = NewMsgTypeEnum.LAN_DING_ASSISTANT.getValue();
                        sessionType = SessionEnum.LAN_DING_ASSISTANT_ID.getValue();
                    }

                    // 获取该会话的消息未读数
                    int unReadNum = DBManager.getMsgSessionDao().getUnReadNum(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), newMsgType);

                    // Unread count is read first and written as that value plus 1. Example: 4
                    // unread becomes 5 after this message.
                    LogUtils.debug(TAG, "原先本地消息未读数：" + unReadNum);

                    Date modifyTime = new Date(contentMsg.getSendTime());

                    String content = contentText;

                    // Class requests show the sender's name in front of the title text; assistant
                    // entries show the title text alone.
                    if (updateClazzAudit) {
                        content = sendName + contentText;
                    }

                    MsgSession entity = new MsgSession(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), newMsgType, sessionType, modifyTime);

                    String title = "入班申请";

                    if (!updateClazzAudit) {
                        title = "蓝叮助手";
                    }

                    entity.setTitle(title);
                    entity.setUnreadNum(unReadNum + 1);
                    entity.setContent(content);

                    // addSession returning false means the session already exists, so its modify
                    // time, unread count and content are updated instead.
                    boolean isSaveSession = DBManager.getMsgSessionDao().addSession(entity);

                    if (!isSaveSession) {
                        LogUtils.debug(TAG, "本地已存在" + logTip + "消息会话，更新相关数据");

                        ContentValues values = new ContentValues();
                        values.put("modify_time", DateUtils.date2String(modifyTime));
                        values.put("unread_num", unReadNum + 1);
                        values.put("content", content);

                        DBManager.getMsgSessionDao().updateSession(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), entity.getSessionType(), entity.getSessionId(), values);
                    } else {
                        LogUtils.debug(TAG, logTip + "消息会话入库成功");
                    }
                    noticeMsgSession();
                } else {
                    LogUtils.debug(TAG, "不需要刷新消息会话");
                }

                // 处理消息标签接口
                DBManager.getMsgTagDao().addMsgTagBatch(msgTagList);
                LogUtils.debug(TAG, "消息标签关系入库成功!");

                // 判断是否需要请求频道标签
                boolean needRequestChannel = false;
                // A tag that maps to no known channel means the local channel list is out of date,
                // which triggers a refetch; one such tag is enough.
                Iterator<String> it = tagSet.iterator();
                while (it.hasNext()) {
                    String tagCode = it.next();
                    List<String> channelIds = DBManager.getChannelTagDao().getChannelsByTagCode(String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue(), tagCode);
                    if (Validators.isEmpty(channelIds)) {
                        needRequestChannel = true;
                        break;
                    }
                }

                if (needRequestChannel) {
                    LogUtils.debug(TAG, "需要请求频道、标签接口");

                    // The stored channel-list version goes into the request and is passed to the
                    // parser that stores the result.
                    final long version = noticeDB.getLongValue("channel.list.version");

                    BaseHttpTask getCChannelListTask = new BaseHttpTask(context, false, true);
                    // Only success triggers a refresh with needRefresh true; a failed fetch causes
                    // no broadcast.
                    getCChannelListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results result) {
                        	noticeMsgFlowModuleToRefresh(true);
                        }
                    });
                    getCChannelListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {

                        }
                    });
                    getCChannelListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject resultJson) throws JSONException {
                            return JsonEntityUtils.getChannelList(resultJson, String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue(), noticeDB, version);
                        }
                    });
                    // 根据请求参数发送http请求
                    String url = loginedUser.getWebsiteConfig().getOpenUrl() + "/channel/getChannelList.htm";
                    Params params = new Params(url);

                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("ownerType", String.valueOf(loginedUser.getUserType().getValue()));
                    paramsMap.put("userId", loginedUser.getJytUserId());
                    paramsMap.put("version", String.valueOf(version));
                    paramsMap.put("mapCode", AreaPackageConfig.getAreaType());
                    Params extraParams = new Params(paramsMap);

                    getCChannelListTask.execute(params, extraParams);

                } else {
                	// All tags are already mapped, so the flow is refreshed without needRefresh.
                	noticeMsgFlowModuleToRefresh(false);
                }
            }

            // Tapping the notification opens MainActivity in a new task; notify is true, so a
            // foreground app also shows the notification.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This runs even for tagless messages, so every handled push shows a notification.
            notifyToWindow(contentText, notnifyName, String.valueOf(loginedUser.getLdUserId()), true, intent);

            String receiver = String.valueOf(loginedUser.getLdUserId());

            // The acknowledgement holds the msgId, or an empty string when it is missing, with
            // success 1 and callBack 1.
            JSONObject params = new JSONObject();
            params.put("msgId", Validators.isEmpty(msgJsonObj.getString("msgId")) ? "" : msgJsonObj.getString("msgId"));
            params.put("success", 1);
            params.put("callBack", 1);

            // The response command is the request command with its highest bit set; as an int this
            // makes it negative.
            command = command | 0x80000000;
            LogUtils.debug(TAG, "respCommand：" + command);
            SocketTypeResponseMessage messageResp = new SocketTypeResponseMessage(params.toJSONString());
            messageResp.setCommand(command);
            // Sent to the user's own id under the original message id, and only while the client
            // reports a login.
            sendMessage(receiver, messageId, messageResp);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
