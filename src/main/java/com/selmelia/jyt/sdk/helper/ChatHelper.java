/*
 * Opens the chat screen for a one-to-one or group conversation and loads pages of past messages
 * for it from the server. The jump methods keyed by app ids first resolve them to platform ids
 * through JytUserHelper and then call the methods keyed by platform ids. Those methods funnel into
 * jumpChatActivity and getChatIntent. Every step repeats the same guards: a null context, a
 * finishing Activity, or an empty sender or target id ends the call without any callback.
 * getHistoryChatList reads the signed-in id from the static JytUserHelper.curJytId, so that field
 * must be set first. Its response is turned into MsgDetail entries by dealHistoryList during the
 * task's data step.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHelper {
    private static final String TAG = ChatHelper.class.getSimpleName();

    /**
     * 跳转单人聊天页（jytId）
     * 
     * @param context
     * @param toJytId 聊天人ID
     * @param chatName 聊天人姓名
     * @param chatAvatar 聊天人头像
     */
    public static void jumpSingleChatByJytId(Context context, String fromJytId, String toJytId, String chatName, String chatAvatar) {
        // When a guard fails the method returns quietly, so the caller gets no sign that the chat
        // was not opened.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (Validators.isEmpty(fromJytId)) {
            return;
        }
        if (Validators.isEmpty(toJytId)) {
            return;
        }
        jumpChatActivity(context, fromJytId, toJytId, chatName, chatAvatar, ChatTypeEnum.SINGLE.getValue());
    }

    /**
     * 跳转单人聊天页（appUserId）
     *
     * @param context
     * @param appUserId 聊天人ID
     * @param chatName 聊天人姓名
     * @param chatAvatar 聊天人头像
     */
    public static void jumpSingleChatByAppUserId(final Context context, final String fromJytId, final String appUserId, final String toUserName, final String chatAvatar) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (Validators.isEmpty(fromJytId)) {
            return;
        }
        if (Validators.isEmpty(appUserId)) {
            return;
        }
        // The resolved id may come back at once from the local cache or later from the network. In
        // both cases onSuccess receives the platform user id as a String in results.getObject().
        // The jump then runs every guard again, so a context that finished in the meantime just
        // drops it.
        JytUserHelper.getJytUserId(context, true, appUserId, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                // If the resolved id is empty, jumpSingleChatByJytId returns without opening
                // anything.
                String toJytUserId = (String)results.getObject();
                jumpSingleChatByJytId(context, fromJytId, toJytUserId, toUserName, chatAvatar);
            }

            @Override
            public void onFailed(Results results) {
                // On failure the only feedback is a short toast with the server message, and
                // nothing is shown when that message is empty.
                if (results != null) {
                    if (!TextUtils.isEmpty(results.getMessage())) {
                        ToastUtils.displayTextShort(context, results.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 跳转群聊天页（jytId）
     * 
     * @param context
     * @param toJytGroupId 群ID
     * @param groupName 群名称
     * @param chatAvatar 群头像
     */
    public static void jumpGroupChatByJytId(Context context, String fromJytId, String toJytGroupId, String groupName, String chatAvatar) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (Validators.isEmpty(fromJytId)) {
            return;
        }
        if (Validators.isEmpty(toJytGroupId)) {
            return;
        }
        jumpChatActivity(context, fromJytId, toJytGroupId, groupName, chatAvatar, ChatTypeEnum.GROUP.getValue());
    }

    /**
     * 跳转群聊天页（appGroupId）
     *
     * @param context
     * @param appGroupId 群ID
     * @param groupName 群名称
     * @param chatAvatar 群头像
     */
    public static void jumpGroupChatByAppGroupId(final Context context, final String fromJytId, int groupType, String appGroupId, final String groupName, final String chatAvatar) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (Validators.isEmpty(fromJytId)) {
            return;
        }
        if (Validators.isEmpty(appGroupId)) {
            return;
        }

        // Unlike the single-chat path this has no local cache: every call asks the server through
        // getJytGroup, which shows no progress indicator.
        JytUserHelper.getJytGroup(context, groupType, appGroupId, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                String jytGroupId = (String)results.getObject();
                jumpGroupChatByJytId(context, fromJytId, jytGroupId, groupName, chatAvatar);
            }

            @Override
            public void onFailed(Results results) {
                if (results != null) {
                    if (!TextUtils.isEmpty(results.getMessage())) {
                        ToastUtils.displayTextShort(context, results.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The guards are repeated here because getChatIntent returns null under the same conditions.
     * Without them, a null Intent would throw at addFlags.
     */
    private static void jumpChatActivity(Context context, String fromJytId, String toJytId, String chatName, String chatAvatar, int chatType) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (Validators.isEmpty(fromJytId)) {
            return;
        }
        if (Validators.isEmpty(toJytId)) {
            return;
        }
        Intent intent = getChatIntent(context, fromJytId, toJytId, chatName, chatAvatar, chatType);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // context such as an Application or Service; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the Intent for JytChatActivity without starting it, so callers can launch it
     * themselves. It returns null under the same guards as the jump methods. The extra keys set
     * below are the names under which the chat screen receives these values.
     */
    public static Intent getChatIntent(Context context, String fromJytId, String toJytId, String chatName, String chatAvatar, int chatType) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        if (Validators.isEmpty(fromJytId)) {
            return null;
        }
        if (Validators.isEmpty(toJytId)) {
            return null;
        }
        Intent intent = new Intent(context, JytChatActivity.class);
        // The goBack extra is added only when the channel show type is 2. For any other value the
        // extra is absent rather than false.
        if (JytEnvConfigs.getInstance().getChannelShowType() == 2) {
            intent.putExtra("goBack", true);
        }
        intent.putExtra("fromJytId", fromJytId);
        intent.putExtra("toId", toJytId);
        // chatName and chatAvatar are not checked and may be null.
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("chatType", chatType);
        return intent;
    }

    /**
     * Requests one page of a conversation's history anchored at time. The callback gets the result
     * of dealHistoryList, a List of MsgDetail or null. A time of 0 means now, and num of zero or
     * less means 10, so getHistoryChatList(ctx, id, type, 0, 0, cb) sends the current millis and
     * num 10. The guards return without calling back, and callback may be null.
     */
    public static void getHistoryChatList(final Context context, final String chatId, final int chatType, long time, int num, final CommonCallback callback) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // The signed-in id is read here at call time and read again in dealHistoryList. If it
        // changes in between, the entries get a different owner than the userId sent in the
        // request.
        final String userId = JytUserHelper.curJytId;
        if (Validators.isEmpty(userId)) {
            LogUtils.debug(TAG, "当前登录用户id为空");
            return;
        }
        if (Validators.isEmpty(chatId)) {
            LogUtils.debug(TAG, "聊天id为空");
            return;
        }

        if (time == 0) {
            time = System.currentTimeMillis();
        }
        
        if (num <= 0) {
            num = 10;
        }


        // The false argument matches the isShowProgress position used by the other helpers, so no
        // progress indicator is shown for history loads.
        BaseHttpTask asyncTask = new BaseHttpTask(context, false, 2);
        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        // JSON parsing happens in the data step. In these helpers its return value is what the
        // success step later finds in results.getObject().
        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return dealHistoryList(jsonObject, chatId, chatType);
            }
        });
        asyncTask.setRequestType(1);
        String openApi = JytEnvConfigs.getInstance().getOpenApi();
        String url = "";
        // Any chatType other than the group value, including unknown ones, goes to the one-to-one
        // endpoint with fromUserId and sendTime. Groups use groupId and lastTime instead.
        if (ChatTypeEnum.GROUP.getValue() == chatType) {
            url = openApi + "/msg/getGroupMsgList.htm";
        } else {
            url = openApi + "/msg/getMpMessage.htm";
        }
        Params params = new Params(url);
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("num", num);
        requestParams.put("userId", userId);
        if (ChatTypeEnum.GROUP.getValue() == chatType) {
            requestParams.put("groupId", chatId);
            requestParams.put("lastTime", time);
        } else {
            requestParams.put("fromUserId", chatId);
            requestParams.put("sendTime", time);
        }
        asyncTask.execute(params, new Params(requestParams));
    }

    /**
     * Maps msgList to MsgDetail objects in the order the server sends them, and skips null
     * entries. It returns null, not an empty list, when the signed-in id is empty or msgList is
     * empty.
     */
    private static List<MsgDetail> dealHistoryList(JSONObject jsonObject, String chatId, int chatType) throws JSONException {
        String curJytId = JytUserHelper.curJytId;
        if(Validators.isEmpty(curJytId)){
            //当前用户id为空
            LogUtils.debug(TAG, "当前用户id为空");
            return null;
        }
        JSONArray msgList = jsonObject.getJSONArray("msgList");
        if (Validators.isEmpty(msgList)) {
            return null;
        }
        List<MsgDetail> msgDetailList = new ArrayList<MsgDetail>();
        for (int i = 0; i < msgList.size(); i++) {
            JSONObject msgInfo = msgList.getJSONObject(i);
            if (msgInfo != null) {
                JSONObject content = msgInfo.getJSONObject("content");
                JSONObject extJson = content.getJSONObject("extJson");

                MsgDetail receiveMsgDetail = new MsgDetail();
                receiveMsgDetail.setOwnerId(curJytId);
                receiveMsgDetail.setMsgId(JsonEntityUtils.getNotNullString(msgInfo, "id"));
                boolean isOut = false;
                // Only an isMySelf value of exactly 1 marks a message as sent by the current user.
                // Any other value, including a missing field that fastjson reads as 0, marks it as
                // incoming.
                int isMySelf = msgInfo.getIntValue("isMySelf");
                if (isMySelf == 1) {
                    isOut = true;
                }
                receiveMsgDetail.setOut(isOut);
                int msgType = extJson.getIntValue("msgType");
                receiveMsgDetail.setMsgType(msgType);
                receiveMsgDetail.setChatType(chatType);
                receiveMsgDetail.setChatId(chatId);
                long creationTime = msgInfo.getLongValue("creationTime");
                // A missing or zero creationTime is replaced by the time of parsing.
                if (creationTime == 0) {
                    creationTime = System.currentTimeMillis();
                }
                receiveMsgDetail.setReceiveTime(creationTime);
                receiveMsgDetail.setSendStatus(0);
                receiveMsgDetail.setIsClick(1);
                // The sender id is set only on incoming messages; outgoing ones keep MsgDetail's
                // default.
                if (!isOut) {
                    receiveMsgDetail.setFromJytUserId(JsonEntityUtils.getNotNullString(msgInfo, "fromUserId"));
                }

                String msgText = "";
                // The content field takes its value from a key that depends on the type: msgText
                // for text, pic for images, sound for voice, fileUrl for files. Unknown types fall
                // back to msgText.
                if (MsgType.TEXT.getValue() == msgType) {// 文字
                    msgText = JsonEntityUtils.getNotNullString(extJson, "msgText");
                } else if (MsgType.IMAGE.getValue() == msgType) {// 图片
                    msgText = JsonEntityUtils.getNotNullString(extJson, "pic");
                    receiveMsgDetail.setPicTip(JsonEntityUtils.getNotNullString(extJson, "picTips"));
                } else if (MsgType.VOICE.getValue() == msgType) {// 音频
                    msgText = JsonEntityUtils.getNotNullString(extJson, "sound");
                    // The server duration is multiplied by 1000, so a value of 3 is stored as
                    // 3000.
                    receiveMsgDetail.setDuration(extJson.getIntValue("duration") * 1000);
                } else if (MsgType.FILE.getValue() == msgType) {// 文件
                    msgText = JsonEntityUtils.getNotNullString(extJson, "fileUrl");
                    receiveMsgDetail.setFileName(JsonEntityUtils.getNotNullString(extJson, "fileName"));
                    receiveMsgDetail.setFileSize(JsonEntityUtils.getNotNullString(extJson, "fileSize"));
                    receiveMsgDetail.setFileType(JsonEntityUtils.getNotNullString(extJson, "fileType"));
                } else {
                    msgText = JsonEntityUtils.getNotNullString(extJson, "msgText");
                }
                receiveMsgDetail.setContent(msgText);
                msgDetailList.add(receiveMsgDetail);
            }
        }
        return msgDetailList;
    }
}
