/*
 * Keeps one socket connection to a message server for the current user and turns pushed messages
 * into stored rows, screen refreshes and alerts. init builds a WpcfClient, connects, sends a ready
 * message and starts a thread that drops stale partial messages; a disconnect listener retries
 * after a growing delay. Incoming frames reach WeixinClientHandler, which rebuilds split messages,
 * stores each pushed message with its tags, updates chat rows, broadcasts, alerts and
 * acknowledges. Replies for sendMessage2WaitResponse are matched by message id through a shared
 * map and one monitor per request. setContext must run before init.
 */
package com.selmelia.jyt.sdk.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jyt.sdk.asynctask.ChannelListTask;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.entity.ContentMsgTag;
import com.selmelia.jyt.sdk.entity.GroupInfo;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.sdk.enums.SessionTypeEnum;
import com.selmelia.jyt.sdk.helper.CallbackHelper;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.GroupHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.helper.UserHelper;
import com.selmelia.jyt.sdk.model.GlobalMediaPlayerModel;
import com.selmelia.jyt.sdk.utils.BadgeUtils;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.common.Constants;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.NoticeDB;
import com.selmelia.jyt.tool.utils.ContextUtils;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.DeviceUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.SecurityUtils;
import com.selmelia.jyt.tool.utils.StringUtil;
import com.selmelia.jyt.tool.utils.ThreadUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
 * 功能介绍：socket通信类
 */
public class MsgClient {
    private static final String TAG = MsgClient.class.getSimpleName();
    /**
     * Shared limit, in milliseconds, for both waits in sendMessage2WaitResponse: the wait for
     * login and the wait for the reply.
     */
    private static long timeOut = 10000;
    // 当前登录用户的JytId
    private String curJytId;
    private PreferenceModel preferenceModel;
    private Handler handler;
    private volatile Context context;
    /**
     * Seconds before the next reconnect try. Each scheduled try raises it by 3 until it reaches 9,
     * so delays run 3, 6, 9, 9 and so on; a successful retry sets it back to 3, and reconnect()
     * sets 0 for an immediate try.
     */
    private int waitSeconds = 3;
    /**
     * Replaced on each init call that finds no logged-in client; the previous instance is
     * destroyed on a separate thread.
     */
    private volatile WpcfClient client;
    private DisconnectedListener disconnectedListener;
    /**
     * Fragments of split messages, keyed by message id and then by sequence number. An id leaves
     * this map when all its fragments arrive or when the cleanup thread expires it.
     */
    private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap();
    /**
     * Arrival time of the latest fragment for each message id; the cleanup thread drops any id
     * whose last fragment is more than 6 minutes old.
     */
    private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap();
    /**
     * Pending requests of sendMessage2WaitResponse, keyed by message id. messageResponsed fills in
     * the holder and wakes the thread waiting on it.
     */
    private final ConcurrentMap<String, AbstractMessageWrap> messageId2RespMsgMap = new ConcurrentHashMap();
    /**
     * Receive progress of each split message as a percent from 0 to 99, written on every fragment.
     */
    private final ConcurrentMap<String, Integer> messageId2PercentMap = new ConcurrentHashMap();
    private Thread cleanSplitedMessageMapThread;
    private volatile Queue<Integer> queue = new ArrayBlockingQueue(100);
    /**
     * Monitor that callers of sendMessage2WaitResponse wait on while the client is not logged in;
     * init and the retry task call notifyAll after each successful connect.
     */
    private final Object loginStateLock = new Object();
    /**
     * Time of the last vibration in milliseconds, which limits vibration to once per two minutes.
     */
    private long lastVibratTime = 0;
    private NoticeDB noticeDB;
    private Runnable runnable;
    private OnLoginSuccessListener onLoginSuccessListener;
    /**
     * Set while a retry is pending so that a burst of disconnect events schedules only one try.
     * Cleared when that try ends, when the thread is interrupted, and by reconnect().
     */
    private volatile boolean isReconnecting = false;

    /**
     * Called after every successful connect: the first one in init and each later one in the retry
     * task.
     */
    public interface OnLoginSuccessListener {
        void doSomething();
    }

    /**
     * Marks the system network as up on the client; before init there is no client and nothing
     * happens.
     */
    public void notifyNetworkEnabled() {
        if (client != null) {
            client.setSystemNetworkStatus(true);
        }
    }

    public MsgClient() {
        LogUtils.debug(TAG, "new MsgClient");
    }

    /**
     * Returns without acting if there is no current JytId, if host, userId or token is empty, or
     * if the present client is already logged in. Otherwise it replaces the client, builds the
     * login extra bytes, installs the disconnect listener, connects once, and starts the cleanup
     * thread whether or not that connect worked. Connect errors are never thrown; they are shown
     * as a toast through handler and logged.
     */
    public synchronized void init(String host, int port, String userId, String token, final Handler handler,
                                         OnLoginSuccessListener onLoginSuccessListener) {
        // Copied from JytUserHelper on every call, so stored rows and replies use whichever user
        // was current at the last init.
        curJytId = JytUserHelper.curJytId;

        LogUtils.debug(TAG, "当前登录用户jytId---" + curJytId);
        LogUtils.debug(TAG, "init msgClient........................................serverAddr：" + host + "，serverPort：" + port + "，userId：" + userId);
        if (Validators.isEmpty(curJytId)) {
            LogUtils.debug(TAG, "当前登录用户的教育通id为空");
            return;
        }
        if (!Validators.isEmpty(host) && !Validators.isEmpty(userId) && !Validators.isEmpty(token)) {
            // An already connected client keeps its listener, handler and success callback; none
            // of the new arguments are applied.
            if (isLogined()) {
                return;
            }
            this.onLoginSuccessListener = onLoginSuccessListener;
            this.handler = handler;
            // The old client is destroyed on its own thread so init does not wait for its
            // shutdown; any error there is only printed.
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
                    }
                };
                thread.setName("");
                thread.start();
            }
            client = new WpcfClient("weixinserver", host, port, userId, "",
                    new WeixinClientHandler(), 9, 20, host + ":" + port);

            // Both of these need context, so setContext must have been called before init.
            noticeDB = new NoticeDB(context, curJytId);
            preferenceModel = PreferenceModel.instance(context);
            client.setToken(token);
            // userInfo is only written to the log below; the bytes sent to the server are built
            // separately.
            String userInfo = userId + ":";
            // The unique key is generated once and kept in preferences, so every later init on the
            // same install sends the same key.
            String uniqueKey = preferenceModel.getString("unique_key", "");
            if (Validators.isEmpty(uniqueKey)) {
                uniqueKey = UUIDUtils.createId();
                preferenceModel.putString("unique_key", uniqueKey);
            }
            userInfo += uniqueKey;
            String endPoint = "|" + uniqueKey + "|";
            // The extra bytes are a zero byte, the UTF-8 user id, "|key|" in UTF-8 and another
            // zero byte. Capacity is 35 plus the endpoint length, so the user id and the two zero
            // bytes share the 35. Example: key "ab" gives endpoint "|ab|" of 4 bytes and capacity
            // 39; user id "u7" then writes 1 + 2 + 4 + 1 = 8 bytes.
            IoBuffer buffer = IoBuffer.allocate(35 + endPoint.getBytes().length);
            buffer.put((byte) 0).put(StringUtil.getBytes(userId, "UTF-8")).put(StringUtil.getBytes(endPoint, "UTF-8")).put((byte) 0);
            // flip sets the limit to what was written, so bs gets only the bytes put in (8 in the
            // example), not the whole capacity.
            buffer.flip();
            byte[] bs = new byte[buffer.remaining()];
            buffer.get(bs);
            LogUtils.debug(TAG, "----" + userInfo);
            client.setExtendedInformation(bs);
            disconnectedListener = new DisconnectedListener() {
                // The app callback hears about every disconnect event, even those ignored below
                // because a retry is already pending.
                public void onDisconnected() {
                    if (CallbackHelper.sSocketCallback != null) {
                        CallbackHelper.sSocketCallback.disconnect();
                    }

                    LogUtils.error(TAG + ":dis", "onDisconnected()---是否正在连接：" + isReconnecting);
                    // Only the first event of a burst goes on; the flag stays set until the
                    // scheduled try finishes.
                    if (isReconnecting) {
                        return;
                    }
                    isReconnecting = true;
                    doDisconnected();
                }

                private void doDisconnected() {
                    // After a server kick no retry is scheduled and isReconnecting stays true, so
                    // later disconnect events are ignored until reconnect() clears it.
                    if (client.isKickedOutByServer()) {// 被踢
                        LogUtils.debug(TAG, "异地登陆被踢");
                        if (CallbackHelper.sSocketCallback != null) {
                            CallbackHelper.sSocketCallback.kickedOut();
                        }
                        return;
                    }

                    noticeToOthersSocket(false);
                    LogUtils.error(TAG, "断开连接，如果存在网络则" + waitSeconds + "S后重新连接");

                    // On an interrupted thread no retry is scheduled, and the flag is cleared so a
                    // later event can try again.
                    if (Thread.currentThread().isInterrupted()) {
                        LogUtils.debug(TAG, "DisconnectedListener:Thread isInterrupted");
                        isReconnecting = false;
                        return;
                    }
                    // The try runs after the current waitSeconds; the delay for the try after it
                    // is raised just below, once this one is scheduled.
                    ThreadUtils.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If connect returns false or throws, nothing here schedules
                                // another try; the finally block clears the flag so the next
                                // disconnect event can.
                                if (!client.isLogined()) {
                                    LogUtils.error(TAG, "DisconnectedListener:begin to connect");
                                    if (client.connect()) {
                                        // A success restores the shortest delay for the next
                                        // outage.
                                        waitSeconds = 3;
                                        // Wakes callers of sendMessage2WaitResponse that are
                                        // blocked waiting for login.
                                        synchronized (loginStateLock) {
                                            loginStateLock.notifyAll();
                                        }
                                        if (cleanSplitedMessageMapThread == null) { // 启动没有网
                                            initAndStartSpliteMsgMap();
                                        }
                                        // The ready message goes out again after every reconnect,
                                        // just as after the first connect.
                                        sendMessage(null, null,
                                                new LoginReadyMessage(
                                                        readyString()));
                                        if (MsgClient.this.onLoginSuccessListener != null) {
                                            LogUtils.error(TAG, "重连dosomething");
                                            MsgClient.this.onLoginSuccessListener.doSomething();
                                        }
                                        LogUtils.error(TAG, "DisconnectedListener:connect success");
                                    }
                                } else {
                                    // Another path already logged in, so this try only clears the
                                    // flag.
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
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            } finally {
                                isReconnecting = false;
                            }
                        }

                    }, waitSeconds * 1000);
                    // Example: the first try waits 3 s, the second 6 s, and each later one 9 s,
                    // until a success sets 3 again.
                    if (waitSeconds < 9) {
                        waitSeconds += 3;
                    }
                }
            };
            client.setDisconnectedListener(disconnectedListener);

            try {
                // The first connect runs on the calling thread, so init blocks until it succeeds
                // or fails.
                if (client.connect()) {
                    // Same wake-up as in the retry task, for callers that began waiting before
                    // this connect.
                    synchronized (loginStateLock) {
                        loginStateLock.notifyAll();
                    }
                    sendMessage(null, null,
                            new LoginReadyMessage(readyString()));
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
            } catch (Exception e3) {
                ToastUtils.displayTextShort2Handler(context, "连接失败，稍后重试...", handler);
                e3.printStackTrace();
            }
            // Started once per object; a later successful retry also starts it if it is still
            // missing.
            if (cleanSplitedMessageMapThread == null) {
                initAndStartSpliteMsgMap();
            }
        } else {
            LogUtils.debug(TAG, "数据出错，不进行socket连接");
        }
    }

    /**
     * Starts the thread that, every 300 seconds, removes split messages whose latest fragment is
     * more than 6 minutes old from the fragment, timestamp and percent maps. A fragment last seen
     * at minute 0 expires at minute 6 and goes at the first scan after that, so it can stay up to
     * about 11 minutes. close() stops it by interrupt: the sleep throws, the flag is set again,
     * and the check after the sleep ends the loop.
     */
    private void initAndStartSpliteMsgMap() {
        cleanSplitedMessageMapThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        TimeUnit.SECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    try {
                        // Removing from these maps while iterating is allowed, as
                        // ConcurrentHashMap iterators do not throw on concurrent change.
                        Iterator<Map.Entry<String, Date>> it = splitedMessageHelpMap.entrySet().iterator();
                        Date next = null;
                        while (it.hasNext()) {
                            Map.Entry<String, Date> entry = it.next();
                            next = DateUtils.addMinute(entry.getValue(), 6);
                            if (next.before(new Date())) {
                                splitedMessageMap.remove(entry.getKey());
                                splitedMessageHelpMap.remove(entry.getKey());
                                messageId2PercentMap.remove(entry.getKey());
                            }
                        }
                    } catch (Exception e) {
                        // An error in one scan is logged and the loop keeps going.
                        LogUtils.error(TAG, e);
                    }
                }
            }
        };
        cleanSplitedMessageMapThread.start();
    }

    /**
     * 登录就绪消息的参数
     */
    private String readyString() {
        // Payload of the ready message: the current JytId under sId and the SDK version under ver.
        JSONObject json = new JSONObject();
        json.put("sId", curJytId);
        json.put("ver", AppConstants.sdkVersion);
        return json.toString();
    }

    /**
     * 刷新聊天列表
     */
    private void noticeChatCategory() {
        LogUtils.debug(TAG, "发送刷新消息窗口广播");
        // Broadcast that tells the chat list screen to reload its rows.
        Intent intent = new Intent("com.velvotro.landingchat_category_refresh");
        context.sendBroadcast(intent);
    }

    /**
     * 刷新聊天界面
     *
     * @param chatId chatId（根据这个判断当前是否在聊天界面，如果是，则刷新消息）
     * @param chatType 聊天类型（ChatTypeEnum.SINGLE(0)-单聊，ChatTypeEnum.GROUP(1)-群聊）
     * @param msgId 消息id
     * @param isCancel 是否撤过消息
     * @param groupKickOut 是否被群踢出
     * @param fromUserId 消息发送者id
     */
    private void noticeChatActivity(String chatId, int chatType, String msgId, boolean isCancel,
                                    boolean groupKickOut, String fromUserId) {
        // Receivers compare chatId with the chat they show and reload only on a match.
        LogUtils.debug(TAG, "发送聊天新消息广播");
        Intent intent = new Intent("com.velvotro.landingaction.new.weixin.message.chat");
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatType", chatType);
        intent.putExtra("msgId", msgId);
        intent.putExtra("isCancel", isCancel);
        intent.putExtra("groupKickOut", groupKickOut);
        intent.putExtra("fromUserId", fromUserId);

        context.sendBroadcast(intent);
    }

    /**
     * Fetches group details when none are stored, then writes the chat row: insert first, and if
     * the insert fails the row is taken to exist and only top_time is updated. cc is the same
     * object dealWithMsgSession keeps filling, so the callback saves whatever fields are set by
     * the time it runs.
     */
    private void getGroupInfo(final ChatCategory cc, final String chatId, String groupId) {
        GroupHelper.getGroupInfo(context, false, groupId, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                LogUtils.debug(TAG, "获取群资料成功");
                GroupInfo gi = (GroupInfo) results.getObject();
                // Without group details the row is not written here; the caller writes it anyway.
                if (cc == null || gi == null) {
                    return;
                }
                boolean isSuccess = DBManager.getChatCategoryDao().add(curJytId, cc);
                if (!isSuccess) {// 插入失败，更新数据库
                    ContentValues values = new ContentValues();
                    values.put("top_time", cc.getTopTime());
                    DBManager.getChatCategoryDao().modifyCategory(curJytId, chatId, cc.getTagCode(), values);
                    LogUtils.debug(TAG, "--聊天消息中间表置顶时间更新成功--");
                } else {
                    LogUtils.debug(TAG, "--聊天消息中间表置顶时间入库成功--");
                }
                noticeChatCategory();
            }

            @Override
            public void onFailed(Results results) {
                LogUtils.debug(TAG, "获取群资料失败");
            }

        });

    }

    /**
     * 保存消息信息到数据库
     *
     * @param msgId 消息id
     * @param tagSet 消息标签
     * @param sendTime 发送时间
     * @param content 消息
     * @param sendName 发送者
     * @param jsonObject 消息json
     * @param noticeTitle 通知标题
     * @param businessTag 业务标签
     * @param chatType 聊天类型
     */
    private synchronized void dealWithMsgSession(String msgId, HashSet<String> tagSet, long sendTime, String content,
                                                 String sendName, JSONObject jsonObject, String noticeTitle, String businessTag,
                                                 int chatType) {
        // For each channel bound to any of the message tags, builds a preview text, updates the
        // chat list row on the chat channel, then raises the channel count and may alert. This
        // runs once per matching channel, so one message can alert more than once. content is the
        // extJson title passed in by dealMsgFlowData.
        List<ContentChannel> list = DBManager.getChannelTagDao().getChannelListByTags(curJytId, tagSet);
        // With no channel nothing is counted and no alert is raised.
        if (Validators.isEmpty(list)) {
            LogUtils.debug(TAG, "频道列表为空，不处理消息会话");
            return;
        } else {
            LogUtils.debug(TAG, "频道列表不为空");
        }
        ContentChannel c = null;
        int channelCode = 0;
        long channelId = 0;
        String sessionContent = "";
        for (Iterator<ContentChannel> it = list.iterator(); it.hasNext(); ) {
            c = it.next();
            if (c == null) {
                continue;
            }
            channelCode = c.getChannelCode();// 频道code
            channelId = c.getChannelId();
            LogUtils.debug(TAG, "频道：" + JSON.toJSONString(c));
            sessionContent = content;
            // Preview text: class audit channels put the sender first; the chat channel shows
            // "[Ann]hi" for a group and "Ann:hi" for a single chat, when sendName is Ann and
            // content is hi.
            if (SessionTypeEnum.CLAZZ_AUDIT.getValue() == channelCode) {
                sessionContent = sendName + content;
            } else if (SessionTypeEnum.CHAT_ASSISTANT.getValue() == channelCode) {
                if (ChatTypeEnum.GROUP.getValue() == chatType) {
                    sessionContent = "[" + sendName + "]" + content;
                } else if (ChatTypeEnum.SINGLE.getValue() == chatType) {
                    sessionContent = sendName + ":" + content;
                }
            }

            if (SessionTypeEnum.CHAT_ASSISTANT.getValue() == channelCode) {
                LogUtils.debug(TAG, "--聊天消息处理中--");
                // extJson is never null here, because dealMsgFlowData puts an empty one in when it
                // is missing.
                JSONObject extJson = jsonObject.getJSONObject("extJson");
                String groupId = JsonEntityUtils.getNotNullString(extJson, "groupId");
                String sendObjId = JsonEntityUtils.getNotNullString(jsonObject, "sendObjId");
                // chatId is the sender id for a single chat and the groupId for a group.
                String chatId = dealChatId(chatType, extJson, sendObjId);
                if (!Validators.isEmpty(chatId)) {// 单聊判断sendObejId，群聊判断groupId
                    LogUtils.debug(TAG, "--聊天消息id不为空--");
                    ChatCategory cc = new ChatCategory();
                    cc.setId(chatId);
                    if (ChatTypeEnum.GROUP.getValue() == chatType) {
                        // With stored group details the top time is copied now; otherwise the
                        // fetch writes the row later as well as the code below.
                        GroupInfo gi = DBManager.getGroupInfoDao().getGroupInfo(curJytId, groupId);
                        if (gi == null) {
                            getGroupInfo(cc, chatId, groupId);
                        } else {
                            cc.setTopTime(gi.getTopTime());
                        }
                    }
                    cc.setJytId(curJytId);
                    cc.setChannelCode(channelCode);
                    // A chat type other than single or group keeps "singleChat".
                    String tagCode = "singleChat";
                    if (ChatTypeEnum.GROUP.getValue() == chatType) {
                        tagCode = "groupChat";
                    } else if (ChatTypeEnum.SINGLE.getValue() == chatType) {
                        tagCode = "jytSingleChat";
                    }
                    cc.setTagCode(tagCode);
                    String avatar = JsonEntityUtils.getNotNullString(extJson, "logoUrl");
                    cc.setAvatar(avatar);
                    String title = JsonEntityUtils.getNotNullString(jsonObject, "sendName");
                    cc.setName(title);
                    cc.setContent(content);
                    cc.setTime(sendTime);
                    // The new unread count is the stored one plus 1; for example 4 stored gives 5.
                    int unReadNum = DBManager.getChatCategoryDao().getUnreadNum(curJytId, chatId, tagCode);
                    unReadNum = unReadNum + 1;
                    cc.setUnReadNum(unReadNum);
                    cc.setSendStatus(0);
                    // A failed insert is taken to mean the row exists, so its display columns are
                    // updated instead; top_time is only written for groups.
                    boolean isSuccess = DBManager.getChatCategoryDao().add(curJytId, cc);
                    if (!isSuccess) {// 插入失败，更新数据库
                        ContentValues values = new ContentValues();
                        values.put("avatar", avatar);
                        values.put("title", title);
                        values.put("content", content);
                        values.put("creation_time", sendTime);
                        values.put("unread_num", cc.getUnReadNum());
                        values.put("send_status", cc.getSendStatus());
                        if (ChatTypeEnum.GROUP.getValue() == chatType) {
                            values.put("top_time", cc.getTopTime());
                        }
                        DBManager.getChatCategoryDao().modifyCategory(curJytId, chatId, tagCode, values);
                        LogUtils.debug(TAG, "--聊天消息中间表更新成功--");
                    } else {
                        LogUtils.debug(TAG, "--聊天消息中间表入库成功--");
                    }
                    noticeChatCategory();
                    noticeChatActivity(chatId, chatType, msgId, false, false, sendObjId);
                } else {
                    LogUtils.debug(TAG, "--聊天消息id为空--");
                }

                LogUtils.debug(TAG, "--聊天消息处理结束--");
            }

            // Counting and alerting happen only when a count callback is registered. The callback
            // returns the unread count that the notification badge shows; the notification text is
            // content, not the preview.
            if (CallbackHelper.sChannelCountCallback != null) {
                int count = CallbackHelper.sChannelCountCallback.addChannelCount(channelId, 1, sendTime,
                        sessionContent, false);
                Intent intent = getNotifyIntent(jsonObject, businessTag, sendName);
                notifyToWindow(jsonObject.getJSONObject("extJson").getIntValue("hideNotice"), content,
                        noticeTitle, getNotifyId(jsonObject, businessTag), intent, count);
            }
        }
    }

    /**
     * Marks the network down on the client without destroying it; reconnect() and
     * notifyNetworkEnabled() set it back to up.
     */
    public void disconnect() {
        LogUtils.debug(TAG, "msgClient disconnect");
        if (client != null) {
            client.setSystemNetworkStatus(false);
        }
    }

    /**
     * Acts only after init has installed the listener. Clearing the flag lets the next disconnect
     * event schedule a try, and waitSeconds 0 makes that try run without delay; later delays grow
     * 3, 6, 9.
     */
    public void reconnect() {
        LogUtils.debug(TAG, "msgClient reconnect");
        if (client != null && disconnectedListener != null) {
            isReconnecting = false;
            waitSeconds = 0;
            client.setSystemNetworkStatus(true);
        }
    }

    /**
     * Stops the cleanup thread and destroys the client; the client field keeps its value, so
     * isLogined() still asks that instance.
     */
    public void close() {
        LogUtils.debug(TAG, "close msgClient");
        if (cleanSplitedMessageMapThread != null) {
            cleanSplitedMessageMapThread.interrupt();
            cleanSplitedMessageMapThread = null;
        }
        if (client != null) {
            try {
                client.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False before init; otherwise the client's own login state.
     */
    public boolean isLogined() {
        if (client == null)
            return false;
        return client.isLogined();
    }

    public boolean isKickedOut() {
        if (client == null)
            return false;
        return client.isKickedOutByServer();
    }

    /**
     * Callbacks the client calls for incoming frames: receivedMessage for server pushes and
     * messageResponsed for replies to messages sent here. Both pass split frames through the
     * reassembler first.
     */
    private class WeixinClientHandler implements WpcfClientHandler {
        private WeixinClientHandler() {
        }

        public void kickedOutByServer() {
        }

        /**
         * Adds one fragment and returns the rebuilt message once all have arrived, otherwise null.
         * It also returns null when the head (sequence 0) is missing, when the joined length
         * differs from the original length in the head, or when the MD5 differs.
         */
        private AbstractMessage filterSplitedMessageToRealMessage(String msgId, SplitedMessage splitedMessage) {
            // intern gives one String object per id value, so synchronized(msgId) below uses the
            // same monitor for every fragment of that id.
            msgId = msgId.intern();
            ConcurrentMap<Integer, SplitedMessage> messageMap = splitedMessageMap.get(msgId);
            // putIfAbsent settles a race between two threads starting the same id: the one that
            // loses uses the map the other stored.
            if (messageMap == null) {
                ConcurrentMap<Integer, SplitedMessage> newMessageMap = new ConcurrentHashMap();
                messageMap = splitedMessageMap.putIfAbsent(msgId, newMessageMap);
                if (messageMap == null) {
                    messageMap = newMessageMap;
                }
            }
            splitedMessageHelpMap.put(msgId, new Date());
            messageMap.put(splitedMessage.getSequence(), splitedMessage);

            // Example: 3 of 4 fragments gives 75; the fourth gives 100, which is stored as 99, so
            // 100 never shows.
            int percent = (int) (messageMap.size() * 100.0D / splitedMessage.getSplitedNum());
            if (percent >= 100) {
                percent = 99;
            }

            messageId2PercentMap.put(msgId, percent);
            // Wakes any thread waiting on this id's interned string for progress.
            synchronized (msgId) {
                msgId.notifyAll();
            }

            SplitedMessage head = messageMap.get(0);
            if (head == null) {
                return null;
            }
            AbstractMessage message = null;
            // Complete when the count equals the total in the head; a resent sequence overwrites
            // its entry, so it does not count twice.
            if (head.getSplitedNum() == messageMap.size()) {
                splitedMessageMap.remove(msgId);
                splitedMessageHelpMap.remove(msgId);
                List<SplitedMessage> list = new ArrayList(messageMap.values());
                // Fragments may arrive in any order; sorting by sequence restores byte order
                // before joining.
                Collections.sort(list, new Comparator<SplitedMessage>() {
                    public int compare(SplitedMessage o1, SplitedMessage o2) {
                        return o1.getSequence() - o2.getSequence();
                    }
                });
                // The buffer holds exactly the original length; bodies that total more throw
                // BufferOverflowException here.
                ByteBuffer buffer = ByteBuffer.allocate(head.getOriginalLength());
                for (SplitedMessage message1 : list) {
                    buffer.put(message1.getBody());
                }
                ((Buffer) buffer).flip();
                byte[] bs = new byte[buffer.remaining()];
                buffer.get(bs);
                // On a short join or an MD5 mismatch the fragments are already out of the maps, so
                // the message is dropped, not retried.
                if (bs.length != head.getOriginalLength()) {
                    return null;
                }
                String md5 = SecurityUtils.encodeByMD5(bs);
                if (!md5.equals(head.getMd5())) {
                    LogUtils.error(TAG, "md5不一致");
                    return null;
                }
                LogUtils.debug(TAG, "bs.length:" + bs.length);
                // Decoded with the command of the original message, not that of the split wrapper.
                message = AbstractMessage.fromBytes(head.getOriginalCommand(), bs);
            }
            return message;
        }

        /**
         * Decodes a server push, rebuilds it if split, and passes a SocketTypeRequestMessage on;
         * other types are dropped. The second argument passed on is msgId, and dealMsgFlowData
         * later uses that value as the receiver of the acknowledgement.
         */
        public void receivedMessage(IoSession session, String msgFrom, String msgId, int command, byte[] msgBody) {
            LogUtils.debug(TAG, "receivedMessage----command=" + command + ",byte[] size = " + msgBody.length);
            LogUtils.debug(TAG + "mytime", "mytime:" + new Date().getTime());
            AbstractMessage message = AbstractMessage.fromBytes(command, msgBody);
            if (message == null) {
                return;
            }
            LogUtils.debug(TAG, "MessageType = " + message.getClass());
            // Interned so every fragment of one id shares one String object for the lock in the
            // reassembler.
            msgId = msgId.intern();
            if ((message instanceof SplitedMessage)) {
                LogUtils.debug(TAG, "收到分割的消息");
                message = filterSplitedMessageToRealMessage(msgId, (SplitedMessage) message);
                if (message == null) {
                    return;
                }
            }

            if ((message instanceof SocketTypeRequestMessage)) {
                //如果是一个SocketTypeRequestMessage接收到的消息
                dealToClientMsgMessage(message, msgId);
            }
        }

        /**
         * Matches a reply by msgId to a waiting sendMessage2WaitResponse call; a reply with no
         * waiter is dropped. The message is stored before notifyAll, so a woken waiter finds it.
         */
        public void messageResponsed(String server, String msgId, int command, byte[] msgBody) {
            AbstractMessage message = AbstractMessage.fromBytes(command, msgBody);
            if (message == null) {
                return;
            }
            if ((message instanceof SplitedMessage)) {
                LogUtils.debug(TAG, "收到分割的消息响应");

                message = filterSplitedMessageToRealMessage(msgId, (SplitedMessage) message);
                if (message == null) {
                    return;
                }
            }
            LogUtils.debug(TAG, "messageResponsed:" + message.getClass().getSimpleName());

            AbstractMessageWrap amw = messageId2RespMsgMap.get(msgId);
            if (amw != null) {
                LogUtils.debug(TAG, "messageResponsed:amw = " + amw + ",message = " + message);
                amw.message = message;
                synchronized (amw) {
                    amw.notifyAll();
                }
            }
        }

        /**
         * Only command 131073 is handled; any other command, or empty params JSON, gets no
         * acknowledgement.
         */
        private synchronized void dealToClientMsgMessage(AbstractMessage message, String msgFrom) {
            LogUtils.debug(TAG, "收到socket消息");
            SocketTypeRequestMessage socketTypeRequestMessage = (SocketTypeRequestMessage) message;
            int command = socketTypeRequestMessage.getCommand();
            LogUtils.debug(TAG, "消息命令：" + command);
            String msgText = socketTypeRequestMessage.getParamsJson();
            LogUtils.debug(TAG, "消息具体内容Json: " + msgText);
            if (Validators.isEmpty(msgText)) {
                LogUtils.debug(TAG, "收到的消息没有内容，后续不作处理");
                return;
            }

            switch (command) {
                // 推送到客户端的消息
                case 131073:
                    dealMsgFlowData(command, msgText, msgFrom);
                    break;
            }
        }

        /**
         * Order of work: the tag rows are saved, then the message row, then channel and chat work,
         * then the acknowledgement. The acknowledgement goes out for any JSON that parses, even
         * one with no tags.
         */
        private synchronized void dealMsgFlowData(int command, String msgText, String msgFrom) {
            // 推送消息有关处理
            JSONObject json = JSON.parseObject(msgText);
            if (json != null) {
                JSONObject extJson = json.getJSONObject("extJson");
                // Later steps read extJson from json without null checks, so an empty object is
                // put in when it is absent.
                if (extJson == null) {
                    extJson = new JSONObject();
                    json.put("extJson", extJson);
                }
                LogUtils.debug(TAG, "转化后的extJson：" + extJson.toJSONString());
                String sendName = JsonEntityUtils.getNotNullString(json, "sendName");
                String noticeTitle;
                if (Validators.isEmpty(sendName)) {
                    noticeTitle = "";
                } else {
                    noticeTitle = sendName;
                }
                String title = JsonEntityUtils.getNotNullString(extJson, "title");
                JSONArray tagList = json.getJSONArray("tagList");
                refreshLocalData(extJson);

                final ContentMsg msg = new ContentMsg();// 消息表
                // 消息标签关系表
                String chatTagCode = "";
                // With no tags nothing is stored; the message is only acknowledged, without a tag.
                if (tagList != null && tagList.size() > 0) {
                    long sendTime = json.getLongValue("sendTime");
                    // A missing or zero sendTime becomes the current time.
                    if (sendTime == 0) {
                        sendTime = System.currentTimeMillis();
                    }
                    msg.setOwnerId(curJytId);
                    msg.setMsgId(JsonEntityUtils.getNotNullString(json, "msgId"));
                    msg.setExternalMsgId(JsonEntityUtils.getNotNullString(json, "externalMsgId"));
                    msg.setAuditType(0);
                    msg.setAuditStatus(0);
                    msg.setIsOut(0);
                    msg.setSendName(sendName);
                    msg.setSendTime(sendTime);
                    msg.setSendObjId(JsonEntityUtils.getNotNullString(json, "sendObjId"));
                    msg.setSendObjType(json.getIntValue("sendObjType"));
                    msg.setReceiveId(JsonEntityUtils.getNotNullString(json, "receiveId"));
                    msg.setExtJson(extJson.toJSONString());
                    int chatType = ChatTypeEnum.SINGLE.getValue();
                    boolean isChatMsg = false;
                    HashSet<String> tagSet = new HashSet<String>();
                    List<ContentMsgTag> msgTagList = new ArrayList<ContentMsgTag>();
                    String businessTag = "";
                    for (int i = 0, len = tagList.size(); i < len; i++) {
                        String tagCode = tagList.getString(i);
                        if (!Validators.isEmpty(tagCode)) {
                            // Only the first list element can set businessTag; if it is empty,
                            // businessTag stays "", which gives no notification intent and the
                            // current JytId as notification key.
                            if (i == 0) {
                                businessTag = tagCode;
                                chatTagCode = businessTag;
                            }
                            ContentMsgTag tag = new ContentMsgTag();
                            tag.setOwnerId(curJytId);
                            tag.setMsgId(msg.getMsgId());
                            tag.setTagCode(tagCode);
                            msgTagList.add(tag);
                            tagSet.add(tagCode);

                            // If both chat tags appear, the later one in the list sets the chat
                            // type.
                            if ("jytSingleChat".equals(tagCode)) {
                                isChatMsg = true;
                                chatType = ChatTypeEnum.SINGLE.getValue();
                            } else if ("groupChat".equals(tagCode)) {
                                isChatMsg = true;
                                chatType = ChatTypeEnum.GROUP.getValue();
                            }
                        }
                    }
                    DBManager.getMsgTagDao().addMsgTagBatch(msgTagList);
                    LogUtils.debug(TAG, "消息标签关系入库成功!");
                    final String finalTitle = title;
                    final String finalBusinessTag = businessTag;
                    final long finalSendTime = sendTime;
                    final int finalChatType = chatType;
                    LogUtils.debug(TAG, "是否是聊天消息：" + isChatMsg + "，聊天类型：" + ChatTypeEnum.getDescription(chatType));
                    if (isChatMsg) {// 设置聊天id，然后检测用户资料是否存在
                        msg.setChatId(dealChatId(chatType, extJson, msg.getSendObjId()));
                        msg.setChatType(chatType);
                        UserHelper.checkUser(context, msg.getSendObjId(), null);
                    }
                    // A failed insert is taken to mean the message exists, so it is updated with
                    // every column except msg_id and owner_id, which identify the row.
                    boolean isSuccess = DBManager.getMsgDao().add(curJytId, msg);
                    if (isSuccess) {
                        LogUtils.debug(TAG, "消息入库成功!");
                    } else {
                        ContentValues values = msg.toContentValues();
                        values.remove("msg_id");
                        values.remove("owner_id");
                        DBManager.getMsgDao().modifyMsg(curJytId, msg.getMsgId(), values);
                        LogUtils.debug(TAG, "消息更新成功!");
                    }

                    // 有标签找不到对应频道时，需要重新请求频道列表
                    isSuccess = false;
                    for (String tagCode : tagSet) {
                        List<String> channelList = DBManager.getChannelTagDao().getChannelsByTagCode(
                                curJytId, tagCode);
                        if (Validators.isEmpty(channelList)) {
                            isSuccess = true;
                            break;
                        }
                    }

                    if (isSuccess) {
                        LogUtils.debug(TAG, "需要请求频道、标签接口");
                        // 获取最新的频道列表
                        ChannelListTask task = new ChannelListTask(new WeakReference<Context>(context));
                        task.getChannelList(false, new CommonCallback() {

                            @Override
                            public void onSuccess(Results results) {
                                dealWithMsgSession(msg.getMsgId(), tagSet, finalSendTime, finalTitle, sendName,
                                        json, noticeTitle, finalBusinessTag, finalChatType);
                            }

                            @Override
                            public void onFailed(Results results) {

                            }
                        });
                    } else {
                        // All tags have channels, so the session is handled now on this thread.
                        dealWithMsgSession(msg.getMsgId(), tagSet, sendTime, title, sendName, json, noticeTitle, businessTag, chatType);
                    }
                }
                // The acknowledgement carries the first tag, or no tag when there is none.
                sendResponse(json, chatTagCode, command, msgFrom);
            } else {
                LogUtils.debug(TAG, "接收到的消息体为空");
            }
        }
    }

    /**
     * Any chat type other than single is treated as a group.
     */
    private String dealChatId(int chatType, JSONObject extJson, String sendObjId) {
        if (ChatTypeEnum.SINGLE.getValue() == chatType) {
            return sendObjId;
        }
        if (extJson == null) {
            return "";
        }
        return JsonEntityUtils.getNotNullString(extJson, "groupId");
    }

    private void refreshLocalData(JSONObject extJson) {
        // Acts only when needRefresh is 1, and for "classInfo" it only logs.
        int needRefresh = extJson.getIntValue("needRefresh");
        if (needRefresh != 1) {
            return;
        }
        String refreshInfo = JsonEntityUtils.getNotNullString(extJson, "refreshInfo");
        if (refreshInfo.equals("classInfo")) {
            LogUtils.debug(TAG, "需要刷新班级信息");
        }
    }

    /**
     * Key used as the notification tag and in the chat_notice setting: the sender id for single
     * chats, the groupId for groups, and the current JytId for other tags or when the id is empty.
     * Non-chat messages therefore share one notification slot.
     */
    private String getNotifyId(JSONObject json, String tagCode) {
        String id = "";
        if ("jytSingleChat".equals(tagCode)) {
            id = JsonEntityUtils.getNotNullString(json, "sendObjId");
        } else if ("groupChat".equals(tagCode)) {
            JSONObject extJson = json.getJSONObject("extJson");
            id = JsonEntityUtils.getNotNullString(extJson, "groupId");
        }
        if (Validators.isEmpty(id)) {
            id = curJytId;
        }
        return id;
    }

    /**
     * Acknowledgement JSON: msgId (or ""), tag when given, success 1 and callBack 1, sent from the
     * current JytId to msgTo without waiting for a reply.
     */
    private void sendResponse(JSONObject json, String tagCode, int command, String msgTo) {
        String msgFrom = this.curJytId;
        JSONObject resp = new JSONObject();
        resp.put("msgId", Validators.isEmpty(json.getString("msgId")) ? "" : json.getString("msgId"));
        if (!Validators.isEmpty(tagCode)) {
            resp.put("tag", tagCode);
        }
        resp.put("success", 1);
        resp.put("callBack", 1);
        LogUtils.debug(TAG, "响应参数：" + resp.toJSONString());
        // Shift binds tighter than |, so this sets the top bit of the command; 131073 becomes
        // 131073 | 0x80000000, which is -2147352575 as an int.
        command = command | 1 << 31;
        LogUtils.debug(TAG, "respCommand：" + command);
        SocketTypeResponseMessage srm = new SocketTypeResponseMessage(resp.toJSONString());
        srm.setCommand(command);
        sendMessage(msgFrom, msgTo, srm);
    }

    /**
     * Returns an intent that opens the chat only for the single or group chat tags; null
     * otherwise, which shows no system notification. For groups the chat target id is the groupId.
     */
    private Intent getNotifyIntent(JSONObject json, String tagCode, String title) {
        if (json == null) {
            return null;
        }
        if (Validators.isEmpty(tagCode)) {
            return null;
        }
        if (!("jytSingleChat".equals(tagCode) || "groupChat".equals(tagCode))) {
            return null;
        }
        JSONObject extJson = json.getJSONObject("extJson");
        if (extJson == null) {
            extJson = new JSONObject();
        }
        String logoUrl = JsonEntityUtils.getNotNullString(extJson, "logoUrl");
        String sendObjId = JsonEntityUtils.getNotNullString(json, "sendObjId");
        String groupId = JsonEntityUtils.getNotNullString(extJson, "groupId");
        int chatType = ChatTypeEnum.SINGLE.getValue();
        if ("groupChat".equals(tagCode)) {
            chatType = ChatTypeEnum.GROUP.getValue();
            sendObjId = groupId;
        }
        Intent intent = ChatHelper.getChatIntent(context, curJytId, sendObjId, title, logoUrl, chatType);
        // Set here and replaced by setFlags in notifyToWindow, which keeps only CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private synchronized void notifyToWindow(int hideNotice, String content, String noticeTitle, String keyNotify,
                                             Intent intent, int unreadNum) {
        // Any non-zero hideNotice suppresses vibration, sound and the notification, as does the
        // chat being open (JytChatActivity sets chat_notice:<chat id> false while it shows).
        if (hideNotice != 0 || !noticeDB.getBooleanValue("chat_notice:" + keyNotify, true)) {
            return;
        }
        doVibration();
        playVoice();
        // The system notification is shown only while the app is in the background. In the
        // foreground only vibration and sound occur.
        // A message that opens no screen (intent null, not a chat) shows no notification.
        if (intent != null && DeviceUtils.isApplicationBroughtToBackground(context)) {
            LogUtils.debug(TAG, "程序在后台");
            // setFlags replaces all flags, so the NEW_TASK flag from getNotifyIntent is dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showNoticeInTop(content, noticeTitle, keyNotify, intent, true, unreadNum);
        } else {
            LogUtils.debug(TAG, "程序在前台");
        }
    }

    /**
     * 通知栏处理
     */
    private synchronized void showNoticeInTop(String content, String title, String keyNotify,
                                              Intent intent, boolean isBadge, int unReadNum) {
        // With the "new_msg" setting off only the system notification is skipped; vibration and
        // sound have already run.
        if (!noticeDB.getBooleanValue("new_msg", true)) {
            return;
        }
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not rewrite the extras of one already shown for another chat;
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT); // Activity可以获取到intent
        if (Validators.isEmpty(title)) {
            title = "";
        }
        content = StringUtil.filterImgTag(content);
        // 获取通知图标
        int icon = JytEnvConfigs.getInstance().getNotificationIcon();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        // From Android 8 on, the notification is posted to the default notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setLights(0xff00, 1000, 300)
                    .build();
        }else {
            notification = new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setLights(0xff00, 1000, 300)
                    .build();
        }

        if (manager != null) {
            // The fixed id with keyNotify as tag keeps one notification per chat: a new message in
            // the same chat replaces the one shown.
            manager.notify(keyNotify, 1314312973, notification);
        }
        if (isBadge) {
            // The badge shows the unread count returned by the channel count callback.
            BadgeUtils.setBadgeCount(context, unReadNum, notification);
        }

    }

    private void doVibration() {
        // Example: a vibration at 0 s blocks one at 90 s; one at 130 s passes. lastVibratTime
        // changes only when a vibration actually happens.
        boolean isShowMsg = System.currentTimeMillis() - lastVibratTime > 2 * 60 * 1000;
        // 是否是震动模式
        if (noticeDB.getBooleanValue("new_msg_shake", true) && isShowMsg) {
            lastVibratTime = System.currentTimeMillis();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms.
            vibrator.vibrate(500);
        }
    }

    private void playVoice() {
        // Uses the app-wide player; it does nothing when the player is already playing, the sound
        // setting is off, or the notification volume is 0. The player is reset before a new source
        // is set, and reset again on completion so the next call can reuse it. Any error is logged
        // and not passed on.
        MediaPlayer player = GlobalMediaPlayerModel.getInstance().getPlayer();
        try {
            boolean canPlaySound = noticeDB.getBooleanValue("new_msg_sound", true);

            if (!player.isPlaying() && canPlaySound) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (ringVolume != 0) {
                    player.reset();
                    Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                    player.setDataSource(context, defaultUri);
                    LogUtils.debug(TAG, defaultUri.toString());
                    // prepare loads the default notification sound on this thread before start.
                    player.prepare();
                    player.start();
                    LogUtils.debug(TAG, "play voice");
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.toString());
        }
    }

    private class AbstractMessageWrap {
        /**
         * Holder a waiting sender locks on; messageResponsed sets message and notifies.
         */
        AbstractMessage message;

        private AbstractMessageWrap() {
        }
    }

    /**
     * 功能：发送消息并等待响应
     */
    public AbstractMessage sendMessage2WaitResponse(String sendTo, String msgId, AbstractMessage abstractMessage, long maxWaitTime) throws TimeoutException {
        LogUtils.debug("ThreadId:msgClient", Thread.currentThread().getThreadGroup().getName() + ":" + Thread.currentThread().getThreadGroup().toString() + ":" + Thread.currentThread().getThreadGroup().activeCount()
                + ":" + Thread.currentThread().getThreadGroup().activeGroupCount());

        LogUtils.debug("ThreadId:msgClient", "sendForResp : " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + ":" + abstractMessage.getClass().getSimpleName());
        // Before init there is no client, and null is returned, not an exception.
        if (client == null) {
            return null;
        }
        long startTimeMillis = System.currentTimeMillis();
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "startTimeMillis = " + startTimeMillis);
        // Waits up to timeOut for a successful connect. If the full time passes, it triggers the
        // disconnect handler (ignored when a retry is pending) and throws TimeoutException; a
        // wake-up before the deadline goes on to send, even if login is still false.
        synchronized (loginStateLock) {
            if (!client.isLogined()) {
                try {
                    loginStateLock.wait(timeOut);

                    if (System.currentTimeMillis() - startTimeMillis >= timeOut) {
                        if (disconnectedListener != null) {
                            disconnectedListener.onDisconnected();
                        }
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "loginStateLock wait timeout");
                        saveRespLog(abstractMessage.getClass().getSimpleName() + ":loginStateLock wait timeout" + "-clientLockState:" + client.isLogined());
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    // An interrupt restores the flag and is reported as a timeout.
                    Thread.currentThread().interrupt();
                    LogUtils.debug(TAG + ":sendMessage2WaitResponse", "loginStateLock InterruptedException");
                    saveRespLog(abstractMessage.getClass().getSimpleName() + ":loginStateLock InterruptedException");
                    throw new TimeoutException("timeout");
                }
            }
        }
        if (StringUtils.isEmpty(msgId)) {
            msgId = UUIDUtils.createId();
        }
        AbstractMessageWrap wrap = new AbstractMessageWrap();

        // The holder is registered before sending so a fast reply can be matched.
        messageId2RespMsgMap.put(msgId, wrap);
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "start to send Message");
        client.sendMessage(msgId, abstractMessage.getCommand(), abstractMessage.getBytes(), sendTo);
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait for Resp");
        synchronized (wrap) {
            try {
                // The deadline counts from startTimeMillis, not from this wait. Example: login
                // wait 4 s, reply at 6 s returns at the end of the method; reply at 11 s returns
                // from the branch below; no reply wakes at 14 s and throws. A reply that lands
                // before this wait starts misses the notify; the wait runs its full time and the
                // stored message is still returned.
                wrap.wait(timeOut);
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait timeout or notify");
                if (System.currentTimeMillis() - startTimeMillis >= timeOut) {
                    AbstractMessage message = messageId2RespMsgMap.remove(msgId).message;
                    if (message == null) {
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp Null");
                        saveRespLog(abstractMessage.getClass().getSimpleName() + ":resp Null");
                        throw new TimeoutException("timeout");
                    }
                    LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp message");
                    return message;
                }
            } catch (InterruptedException e) {
                // The entry is removed on interrupt so the map does not keep it.
                messageId2RespMsgMap.remove(msgId);
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp InterruptedException");
                saveRespLog(abstractMessage.getClass().getSimpleName() + ":resp InterruptedException");
                throw new TimeoutException("timeout");
            }
        }
        // Reached when woken before the deadline; removing the entry keeps the map from growing.
        return messageId2RespMsgMap.remove(msgId).message;
    }

    /**
     * Blocks until the write finishes and returns true only when it was written. A missing network
     * is only logged; the send is still tried.
     */
    public boolean sendMessage(String receiverId, String msgId, AbstractMessage abstractMessage) {
        if (!isLogined()) {
            LogUtils.debug(TAG + ":sendMessage", "client closed");
            return false;
        }
        if (!ContextUtils.isNetworkAvailable(context)) {
            LogUtils.debug(TAG + ":sendMessage", "network none");
        }
        if (StringUtils.isEmpty(msgId)) {
            msgId = UUIDUtils.createId();
        }
        LogUtils.debug(TAG + ":sendMessage", "loginLock");
        if (!client.isLogined()) {
            return false;
        }
        LogUtils.debug(TAG + ":sendMessage", "begin send:" + abstractMessage.getClass().getSimpleName());
        if ((abstractMessage instanceof LoginReadyMessage)) {
            LogUtils.debug(TAG + ":sendMessage", abstractMessage.getClass().getSimpleName() + ":" + ((LoginReadyMessage) abstractMessage).getParamsJson());
        }
        WriteFuture future = client.sendMessage(msgId, abstractMessage.getCommand(), abstractMessage.getBytes(), receiverId);

        try {
            // An interrupt ends the wait early and restores the flag; an unfinished write then
            // returns false.
            future.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if ((future.isDone()) && (future.isWritten())) {
            LogUtils.debug(TAG + ":sendMessage", "send success");
            return true;
        }
        LogUtils.debug(TAG + ":sendMessage", "send failed");
        return false;
    }

    /**
     * All parts share one id, are sent in order, and sending stops at the first failed part or
     * when the thread is interrupted. Unlike sendMessage, a missing network returns false at once.
     * An empty array returns true.
     */
    public boolean sendSplitedMessages(String receiverId, String msgId, AbstractMessage... abstractMessages) {
        if (!isLogined()) {
            return false;
        }
        if (!ContextUtils.isNetworkAvailable(context)) {
            return false;
        }
        LogUtils.debug("debug.out", "splitedMessageCount:" + abstractMessages.length);
        if (StringUtils.isEmpty(msgId)) {
            msgId = UUIDUtils.createId();
        }
        for (AbstractMessage message : abstractMessages) {
            if (!sendMessage(receiverId, msgId, message)) {
                return false;
            }
            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes through FileUtils into socketResp.log; used for failed waits in
     * sendMessage2WaitResponse.
     */
    public static void saveRespLog(String msg) {
        FileUtils.saveLog("SOCKET:", msg, "socketResp.log");
    }

    private void noticeToOthersSocket(boolean isConnected) {
    }

    /**
     * Must be set before init, which passes it to NoticeDB and PreferenceModel; handler callbacks
     * and alerts use it too.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
