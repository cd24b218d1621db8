/*
 * Sends one chat message per queued job: it reads the message from the intent, checks for a
 * logged-in user and a network, uploads any local image, voice or file to Qiniu cloud storage,
 * then posts the message to the open API's group or single-chat endpoint. Uploads and the HTTP
 * send are asynchronous, so control passes through callbacks: an upload result leads to
 * yunUploadSuccess or yunUploadFailed, then to afterUploadSuccess and sendMsg, and finally to
 * broadCastChat. broadCastChat writes the outcome to the message and category tables and
 * broadcasts it to listeners. For an image, the large version must upload first, and only its
 * success starts the medium upload that leads to the send.
 */
package com.selmelia.jyt.sdk.service.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.sdk.db.ChatCategoryDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.db.MsgDao;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.qiniu.QiniuManager;
import com.selmelia.jyt.tool.utils.ContextUtils;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通信交互，发送消息
 *
 */
public class ChatJobIntentService extends JobIntentService {

    private static final String TAG = "ChatJobIntentService";
    /**
     * Fixed id handed to JobIntentService, so every message send is queued under the same job.
     */
    private static final int JOB_ID = 1000;//JobId

    /**
     * These upload kinds travel through the upload callback. Voice, file and medium image store
     * their URL in the ext JSON, while a large image triggers the medium upload.
     */
    private static final int TYPE_VOICE = 0;// 声音类型
    private static final int TYPE_IMG_L = 1;// 大图类型
    private static final int TYPE_IMG_M = 2;// 中图类型
    private static final int TYPE_FILE = 3;// 文件类型

    private int yunMode;//云存储类型
    /**
     * Prefix joined with the storage key to build the public URL in yunUploadSuccess.
     */
    private String fileDomain;//云存储域名

    private ContentMsg msg;
    private MsgDetail msgDetail;
    private String tagCode;
    private String fromJytId;
    /**
     * The fields above are instance state shared by every job this service instance handles, and
     * each job overwrites them, so the upload and send callbacks, which may finish after a later
     * job, use the msg and tagCode passed along to them instead.
     */
    private MsgDao msgDao = DBManager.getMsgDao();
    /**
     * Updated with the final send status and time for the category row matching tagCode.
     */
    private ChatCategoryDao categoryDao = DBManager.getChatCategoryDao();

    /**
     * Callers must put a serializable "contentMsg" and "msgDetail" and a string "tagCode" in the
     * intent, as getIntentData reads them.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ChatJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // ***********************开始处理发送消息**********************************

        if (!getIntentData(intent)) {
            return;
        }
        LogUtils.debug(TAG, "开始处理发送消息");

        yunMode = JytEnvConfigs.getInstance().getUpYunMode();
        fileDomain = JytEnvConfigs.getInstance().getFileDomain();

        try {
            // Image, voice and file messages go through an upload first; every other type is sent
            // as is.
            int msgType = msgDetail.getMsgType();// 消息类型
            if (MsgType.IMAGE.getValue() == msgType) {

                // 发送图片消息

                // 判断图片链接是否已经为上传后的链接，如果是，则直接发送网址，而不必再次上传
                if (msgDetail.getContent().startsWith("http")) {
                    afterUploadSuccess(msg, msgDetail, tagCode);
                    return;
                }

                String imgId = msgDetail.getContent();// 图片id
                String imgFilePath = FileUtils.getDrawableFileName(imgId + "/l");// 获取大图路径

                // For imgId "abc" the key is "/upload/chat/", then the index name, then
                // "abc/l.jpg".
                String path = "/upload/chat/" + DateUtils.getIndexName() + imgId + "/l.jpg";

                // 上传云存储服务器
                upload2QiNiu(msg, msgDetail, tagCode, path, imgFilePath, TYPE_IMG_L);
                // The upload is asynchronous, so sending continues from its callback rather than
                // here.
                return;

            } else if (MsgType.VOICE.getValue() == msgType) {

                // 发送语音消息

                // 判断语音链接是否已经为上传后的链接，如果是，则直接发送网址，而不必再次上传
                if (msgDetail.getContent().startsWith("http")) {
                    afterUploadSuccess(msg, msgDetail, tagCode);
                    return;
                }

                String voiceId = msgDetail.getContent();
                String voicePath = FileUtils.getVoiceFileName(voiceId);// 获取音频路径

                // Voice keys end in ".amr", built from the voice id like the image key.
                String path = "/upload/chat/" + DateUtils.getIndexName() + voiceId
                        + ".amr";

                // 上传云存储服务器
                upload2QiNiu(msg, msgDetail, tagCode, path, voicePath, TYPE_VOICE);
                return;

            } else if (MsgType.FILE.getValue() == msgType) {

                // 发送文件消息

                // 判断文件链接是否已经为上传后的链接，如果是，则直接发送网址，而不必再次上传
                if (msgDetail.getContent().startsWith("http")) {
                    afterUploadSuccess(msg, msgDetail, tagCode);
                    return;
                }

                // 生成文件id
                String fileId = UUIDUtils.createId();

                String filePath = msgDetail.getContent();// 文件路径

                String fileType = msgDetail.getFileType();// 文件类型

                // fileType "pdf" gives a key ending in "<fileId>.pdf"; an empty fileType gives no
                // extension.
                String path = "/upload/chat/" + DateUtils.getIndexName() + fileId
                        + (Validators.isEmpty(fileType) ? "" : "." + fileType);

                // 上传云存储服务器
                upload2QiNiu(msg, msgDetail, tagCode, path, filePath, TYPE_FILE);
                return;

            }

            // 发送其他类型消息
            afterUploadSuccess(msg, msgDetail, tagCode);

        } catch (Exception e) {
            // Only errors thrown before the asynchronous upload or send starts are caught here.
            // Failures inside the callbacks are reported by those callbacks.
            e.printStackTrace();
            LogUtils.error(TAG, e.getMessage());
            // 消息发送失败
            broadCastChat(false, msg, tagCode, null);
        }

    }

    /**
     * 获取intent传递过来的数据，如果某个参数非法，则直接return
     *
     * @param intent
     * @return
     */
    private boolean getIntentData(Intent intent) {

        // An empty id means no logged-in user. The message is still null then, so the failure
        // broadcast carries no msgId and no row is updated.
        fromJytId = JytUserHelper.curJytId;
        if (Validators.isEmpty(fromJytId)) {
            // 消息发送失败
            LogUtils.debug(TAG, "发送失败，登录用户id为空");
            broadCastChat(false, null, null, null);
            return false;
        }

        msg = (ContentMsg) intent.getSerializableExtra("contentMsg");
        if (msg == null) {
            // 消息发送失败
            LogUtils.debug(TAG, "发送失败，msg对象为空");
            broadCastChat(false, null, null, null);
            return false;
        }

        LogUtils.debug(TAG, "tempMsgId：" + msg.getMsgId());

        msgDetail = (MsgDetail) intent.getSerializableExtra("msgDetail");
        if (msgDetail == null) {
            // 消息发送失败
            LogUtils.debug(TAG, "发送失败，msgDetail对象为空");
            // tagCode is read from the intent directly, because the field is not assigned until
            // after this check.
            broadCastChat(false, msg, intent.getStringExtra("tagCode"), null);
            return false;
        }

        tagCode = intent.getStringExtra("tagCode");

        // 判断网络是否正常
        if (!ContextUtils.isNetworkAvailable(this)) {
            // 消息发送失败: checked once this job's message is read, so its own row is marked.
            ToastUtils.displayTextShort2Ui(this, "请先连接Wifi或蜂窝网络");
            broadCastChat(false, msg, tagCode, null);
            return false;
        }

        return true;
    }

    /**
     * 上传云存储服务器(qiniu)
     *
     * @param msg
     * @param msgDetail
     * @param tagCode
     * @param path
     * @param filePath
     * @param type
     */
    private void upload2QiNiu(final ContentMsg msg, final MsgDetail msgDetail, final String tagCode, final String path, final String filePath, final int type) {
        LogUtils.debug(TAG, "开始上传七牛：" + type);
        // On completion the callback branches on success; both branches pass the captured msg and
        // tagCode so the result reaches the right message.
        QiniuManager.getInstance().uploadAsyncFile(filePath, path, false, new com.selmelia.jyt.tool.qiniu.QiniuManager.QiniuCallBack() {
            @Override
            public void complete(Results results) {
                if (results.isSuccess()) {
                    LogUtils.debug(TAG, "七牛上传成功");
                    // 七牛上传成功原始数据为：fileKey
                    String fileKey = (String) results.getObject();
                    yunUploadSuccess(true, msg, msgDetail, tagCode, type, fileKey);
                } else {
                    LogUtils.debug(TAG, "七牛上传失败");
                    yunUploadFailed(msg, tagCode, type);
                }
            }
        });
    }

    /**
     * 上传七牛成功
     *
     * @param msg        消息对象
     * @param msgDetail  消息详情
     * @param tagCode    分类标签
     * @param type       类型
     * @param serverPath 七牛返回的文件路径
     */
    private void yunUploadSuccess(boolean result, ContentMsg msg, MsgDetail msgDetail, String tagCode, int type, String serverPath) {
        // The domain and key are joined with no separator, so the slash comes from the key's
        // leading "/upload".
        String url = fileDomain + serverPath;

        // The large image's URL is not written to the ext JSON; only voice, file and medium image
        // update it.
        if (type == TYPE_VOICE || type == TYPE_FILE || type == TYPE_IMG_M) {

            // 将语音或文件外层地址也设置到 msg 的扩展结构里

            JSONObject extJsonObject = JSON.parseObject(msg.getExtJson());
            if (type == TYPE_VOICE) {
                extJsonObject.put("sound", url);
            } else if (type == TYPE_FILE) {
                extJsonObject.put("fileUrl", url);
            } else {
                extJsonObject.put("pic", url);
            }
            msg.setExtJson(extJsonObject.toJSONString());

            // 将 msg的扩展结构 更新到数据库

            ContentValues values = new ContentValues();
            values.put("ext_json", msg.getExtJson());
            // The row is found by owner, chat, chat type and the temporary message id.
            msgDao.modifyMsgById(msg.getOwnerId(), msg.getChatId(), msg.getChatType(), msg.getMsgId(), values);

            // 更新发送详情中的内容，并提示刷新聊天框界面
            Intent transactionIntent = new Intent("com.velvotro.landingaction_chat_common_transaction");
            // commandCode 1 tells listeners to show the uploaded url for this msgDetail;
            // commandCode 2 in broadCastChat reports the send result.
            transactionIntent.putExtra("commandCode", 1);
            transactionIntent.putExtra("msgDetail", msgDetail);
            transactionIntent.putExtra("url", url);
            sendBroadcast(transactionIntent);
        }

        // A large image is never sent on its own: the medium image upload follows, and its success
        // reaches the else branch below and sends the message.
        if (type == TYPE_IMG_L) {

            // 生成中图
            String imgId = msgDetail.getContent();// 图片id

            String mid_imgFilePath = FileUtils.getDrawableFileName(imgId + "/m");

            // 上传云存储服务器
            String mid_path = "/upload/chat/" + DateUtils.getIndexName() + imgId
                    + "/m.jpg";
            // The only caller passes true, so the medium upload always starts after a large one
            // succeeds.
            if (result) {
                upload2QiNiu(msg, msgDetail, tagCode, mid_path, mid_imgFilePath, TYPE_IMG_M);
            }

        } else {

            afterUploadSuccess(msg, msgDetail, tagCode);

        }
    }

    /**
     * 上传失败
     *
     * @param msg
     * @param tagCode
     * @param type
     */
    private void yunUploadFailed(ContentMsg msg, String tagCode, int type) {
        // Both large and medium images report as an image failure. Either failure stops the chain
        // before any send.
        String typeStr = type == TYPE_VOICE ? "音频" : type == TYPE_FILE ? "文件" : "图片";
        ToastUtils.displayTextShort2Ui(ChatJobIntentService.this, typeStr + "上传失败");

        // 消息发送失败
        broadCastChat(false, msg, tagCode, null);
    }

    /**
     * msgDetail is not used; the message is sent with whatever ext JSON has been built so far.
     */
    private void afterUploadSuccess(ContentMsg msg, MsgDetail msgDetail, String tagCode) {
        LogUtils.debug(TAG, "发送的消息扩展数据：" + msg.getExtJson());

        sendMsg(msg, tagCode);
    }

    private void sendMsg(final ContentMsg msg, final String tagCode) {
        BaseHttpTask task = new BaseHttpTask(this, false, 2);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {

                // 消息发送成功
                broadCastChat(true, msg, tagCode, (JSONObject) results.getObject());
            }

        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {

                // 消息发送失败
                broadCastChat(false, msg, tagCode, null);
            }

        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject data) throws JSONException {

                // Returning the raw JSON makes it the results object that successCallback casts to
                // JSONObject.
                return data;
            }
        });


        task.setRequestType(1);
        String basePath = JytEnvConfigs.getInstance().getOpenApi();

        String realUrl;
        // The chat type picks the endpoint: group chats use groupMsgSend, all others the
        // single-chat endpoint.
        if (ChatTypeEnum.GROUP.getValue() == msg.getChatType()) {// 群聊天
            realUrl = basePath + "/msg/groupMsgSend.htm";
        } else {// 单聊
            realUrl = basePath + "/msg/sendSingleChatMessage.htm";
        }
        Params params1 = new Params(realUrl);

        Map<String, Object> map = new HashMap<String, Object>();
        // The local temporary id is sent. After success the database row's msg_id is replaced by
        // the id the server returns.
        map.put("tempMsgId", msg.getMsgId());
        map.put("sendObjId", msg.getSendObjId());
        map.put("sendName", msg.getSendName());
        map.put("receiveId", msg.getReceiveId());
        map.put("needPush", 1);// 推送

        // 让服务器保存消息到数据库
        map.put("inDatabase", 1);

        map.put("fromAppMoule", tagCode);
        map.put("fromApp", "landing");

        // The ext JSON is sent as a parsed object, not as the stored string.
        JSONObject extJsonObject = JSON.parseObject(msg.getExtJson());
        map.put("extJson", extJsonObject);
        Params params2 = new Params(map);

        // The first Params holds the URL and the second the request body.
        task.execute(params1, params2);
    }

    /**
     * 通知更新消息发送状态，并更新数据库中消息的状态
     *
     * @param result
     * @param msg
     * @param tagCode
     * @param data
     */
    private void broadCastChat(boolean result, ContentMsg msg, String tagCode, JSONObject data) {
        LogUtils.debug(TAG, result ? "消息发送成功" : "消息发送失败");

        // 更新数据库中消息的状态
        updateDatabase(msg, tagCode, result ? 0 : 2, data);

        Intent intent = new Intent("com.velvotro.landingaction_chat_common_transaction");
        intent.putExtra("commandCode", 2);
        intent.putExtra("success", result);
        // Listeners match the result by the temporary msgId, which is null when no message could
        // be read.
        intent.putExtra("msgId", msg == null ? null : msg.getMsgId());

        // 将数据转为json字符串传递
        intent.putExtra("data", data == null ? null : data.toJSONString());

        sendBroadcast(intent);
    }

    /**
     * 发送消息结束后更新数据库中消息的状态
     *
     * @param msg 发送的消息，其msgId为发送消息时使用的临时id
     * @param tagCode 消息分类标签
     * @param sendStatus 消息发送状态
     * @param data 服务器返回的数据
     */
    private void updateDatabase(ContentMsg msg, String tagCode, int sendStatus, JSONObject data) {
        // With no message or temporary id, no row can be matched, so the database is left alone.
        // broadCastChat still sends its broadcast.
        if (msg == null || Validators.isEmpty(msg.getMsgId())) {
            return;
        }
        LogUtils.debug(TAG, "---更新数据库里的消息---" + "tempMsgId：" + msg.getMsgId() + "，sendStatus：" + sendStatus);

        // 更新数据库消息中发送状态
        long sendTime = data == null ? 0 : data.getLongValue("sendTime");
        if (sendTime == 0) { // 服务器返回的send_time
            sendTime = System.currentTimeMillis();
        }
        // An empty string is used when there is no response, but it is only written on success.
        String msgId = data == null ? "" : JsonEntityUtils.getNotNullString(data, "msgId");

        ContentValues values = new ContentValues();
        values.put("send_time", sendTime);// 发送时间
        values.put("audit_type", sendStatus);// 审核状态
        // On failure msg_id keeps the temporary id, so a later resend can still find the same row.
        if (sendStatus == 0) {// 审核成功
            values.put("msg_id", msgId);// 真实id
        }
        msgDao.modifyMsgById(msg.getOwnerId(), msg.getChatId(), msg.getChatType(), msg.getMsgId(), values);

        // 更新消息分类列表中消息的状态
        values.clear();
        values.put("creation_time", sendTime);// 发送时间
        values.put("send_status", sendStatus);// 发送状态
        // The category row is keyed by owner, chat and tagCode, not by message id.
        categoryDao.modifyCategory(msg.getOwnerId(), msg.getChatId(), tagCode, values);

        // 更新消息分类列表界面
        sendBroadcast(new Intent("com.velvotro.landingchat_category_refresh"));
    }

}
