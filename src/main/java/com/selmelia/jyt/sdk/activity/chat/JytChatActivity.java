/*
 * Runs a single or group chat screen. It reads the peer and chat type from the launching intent,
 * shows up to 30 messages from the local database, and pages older history from the server on
 * pull-down. The user can send text, voice, photos, album images and files, and every outgoing
 * message takes the same path through sendMessage: it is appended to msgDetailList, written to the
 * message and chat-category tables, and queued on ChatJobIntentService, whose results come back as
 * broadcasts handled by commonReceiver. Incoming messages arrive through newMessageReceiver and
 * are either scrolled into view or counted on the unread button. Voice clips share one MediaPlayer
 * whose pause and restart state lives in lastClickVoiceId and isPause, with audio focus tracked in
 * mAudioFocus.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.socketservice.SocketServiceActivity;
import com.selmelia.jyt.sdk.adapter.chat.ChatAdapter;
import com.selmelia.jyt.sdk.asynctask.ChannelListTask;
import com.selmelia.jyt.sdk.common.RequestCodeInfo;
import com.selmelia.jyt.sdk.db.ChannelTagDao;
import com.selmelia.jyt.sdk.db.ChatCategoryDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.db.EtohUserDao;
import com.selmelia.jyt.sdk.db.GroupInfoDao;
import com.selmelia.jyt.sdk.db.MsgDao;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.entity.EtohUser;
import com.selmelia.jyt.sdk.entity.GroupInfo;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.selmelia.jyt.sdk.enums.SessionTypeEnum;
import com.selmelia.jyt.sdk.helper.CallbackHelper;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.GroupHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.helper.UserHelper;
import com.selmelia.jyt.sdk.interfaces.ChannelCountCallback;
import com.selmelia.jyt.sdk.model.SoftKeyBoardListener;
import com.selmelia.jyt.sdk.service.chat.ChatJobIntentService;
import com.selmelia.jyt.sdk.utils.BadgeUtils;
import com.selmelia.jyt.sdk.utils.ImageCuttingUtils;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.sdk.utils.NotificationUtils;
import com.selmelia.jyt.sdk.utils.VoicePlayingBgUtil;
import com.selmelia.jyt.sdk.view.ChooseDialog;
import com.selmelia.jyt.tool.activity.album.TempAlbumResource;
import com.selmelia.jyt.tool.entity.ImageItem;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.inputbox.InputBoxModel;
import com.selmelia.jyt.tool.inputbox.InputFaceRelativeLayout;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.ContextUtils;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.FileSize;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.ImageUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.ReceiverUtils;
import com.selmelia.jyt.tool.utils.SecurityUtils;
import com.selmelia.jyt.tool.utils.ShapeUtils;
import com.selmelia.jyt.tool.utils.StringUtil;
import com.selmelia.jyt.tool.utils.ThreadUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.view.EmotionEditText;
import com.selmelia.jyt.tool.view.refreshlayout.ClassicsHeader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class JytChatActivity extends SocketServiceActivity {

    private static final String TAG = JytChatActivity.class.getSimpleName();
    /**
     * Upper bound for picked files, in bytes: 50 * 1024 * 1024 = 52,428,800. The file branch of
     * onActivityResult refuses anything larger.
     */
    private static final long FILE_MAX_SIZE = 50 * 1024 * 1024;// 文件大小不能超过50M

    /**
     * Minutes a cached user record counts as fresh. updateEtohUserInfo adds this to the record's
     * update time, so a user updated at 10:00 is not fetched again before 11:00.
     */
    public static final int USER_UPDATE_BETWEEN_TIME = 60;//分钟

    /**
     * Obtained in initData and used only to request and abandon transient audio focus around voice
     * playback.
     */
    private AudioManager mAudioManager;
    /**记录是否有读存储卡的权限*/
    private boolean readPermission = false;
    /**输入法是否弹出*/
    private boolean isKeyboardShowing = false;

    @BindView(R.id.returnBtn)
    RelativeLayout returnBtn;
    @BindView(R.id.title)
    TextView title;
    /**刷新布局*/
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;

    @BindView(R.id.toVoiceBtn)
    Button toVoiceBtn;
    @BindView(R.id.pressSpeakBtn)
    Button pressSpeakBtn;
    @BindView(R.id.toTextBtn)
    Button toTextBtn;
    @BindView(R.id.content)
    EmotionEditText content;
    @BindView(R.id.emoticonBtn)
    Button emoticonBtn;
    @BindView(R.id.addBtn)
    Button addBtn;
    @BindView(R.id.sendBtn)
    Button sendBtn;
    @BindView(R.id.inputBoxLayout)
    InputFaceRelativeLayout inputBoxLayout;
    @BindView(R.id.faceLayout)
    RelativeLayout faceLayout;

    @BindView(R.id.weixinTool)
    View weixinTool;
    @BindView(R.id.weixinToolGridView)
    GridView weixinToolGridView;

    @BindView(R.id.unReadCounts)
    Button unReadCounts;
    @BindView(R.id.rightBtnArea)
    LinearLayout rightBtnArea;
    @BindView(R.id.rightBtn)
    ImageView rightBtn;

    /**
     * Mirrors whether this screen holds audio focus, so requestAudioFocus asks only once and
     * abandonAudioFocus releases only what was granted. afChangeListener also flips it when the
     * system grants or takes focus.
     */
    private boolean mAudioFocus = false;

    /**
     * Taken from CallbackHelper in initData. When it is null, clearUnreadNum skips the launcher
     * badge update.
     */
    private ChannelCountCallback mChannelCountCallback;

    /**
     * Both receivers are created in initReceiver. They are unregistered in onNewIntent before init
     * registers fresh ones, and again in onDestroy.
     */
    private BroadcastReceiver newMessageReceiver;//消息BroadcastReceiver
    private BroadcastReceiver commonReceiver;//一些通用设置的BroadcastReceiver

    /**
     * 聊天ID
     */
    private String chatId;
    /**
     * 聊天名称
     */
    private String chatName;
    /**
     * 聊天类型
     */
    private int chatType = -1;
    /**
     * 聊天头像
     */
    private String chatAvatar;
    /**
     * 消息来源教育通用号
     */
    private String fromJytId;
    /**
     * 消息来源教育通用头像
     */
    private String fromAvatar;
    /**
     * 消息来源教育通用号姓名
     */
    private String fromName;
    /**
     * 分类标识
     */
    private String tagCode;

    /**
     * Built once in refreshListView. onNewIntent nulls it so the next init builds an adapter for
     * the new chat; the voice and send paths call it directly, so they depend on initWidget having
     * run first.
     */
    private ChatAdapter chatAdapter;

    /**
     * One player for the whole screen, shared with InputBoxModel and released in onDestroy. Each
     * new clip goes through reset before setDataSource, which MediaPlayer's state rules require.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Messages on screen, oldest at index 0: history pages are prepended, while sent and received
     * messages are appended. It is handed to ChatAdapter at construction, and each change here is
     * followed by an adapter refresh.
     */
    private List<MsgDetail> msgDetailList = new ArrayList<>();
    /**
     * Filled by updateEtohUserInfo from the local user table for the ids it looks up.
     */
    private Map<String, EtohUser> userId2EtohUserMap = new HashMap<>();

    /**
     * Taken once from inputBoxLayout in initData and mutated by the keyboard listener. Its
     * bottomMargin equals the keyboard height while the keyboard is up, and 0 otherwise.
     */
    private RelativeLayout.LayoutParams inputParam;// 输入框的布局参数, 动态改变marginBottom添加

    /**
     * Id of the last clip that started playing. Together with isPause it decides in playVoice
     * whether a tap pauses, restarts or switches clips.
     */
    private String lastClickVoiceId = "";
    /**
     * True after a clip was paused by a tap or by stopVoicePlay. It means the player still holds
     * that clip and must be stopped and reset before it plays anything.
     */
    private boolean isPause = false;
    /**
     * List row of the clip being played, or -1 when none; updateVoicePosition keeps it and the
     * adapter in step.
     */
    private int voicePlayPosition = -1;
    /**
     * Drives the playing animation on the row views that dealVoice binds to it.
     */
    private VoicePlayingBgUtil playBgUtil;
    /**
     * 未读消息id列表
     */
    private List<String> unReadMsgIds = new ArrayList<>();

    /**
     * Both directories are set in initData. chatImageDir receives the cut image sizes in one
     * folder per message id; imageTempDir holds the intermediate compressed .tmp files.
     */
    private String chatImageDir;//缓存聊天图片路径
    private String imageTempDir;//缓存图片路径
    /**
     * Built in initWidget. The camera permission callback calls takePhoto on it once access is
     * granted.
     */
    private InputBoxModel inputBoxModel;
    /**
     * 返回时是否直接关闭，不打开聊天列表
     */
    private boolean goBack;

    /**
     * The DAOs are fetched once when the activity object is built, and every call passes fromJytId
     * as the owning account.
     */
    private MsgDao msgDao = DBManager.getMsgDao();
    private ChatCategoryDao categoryDao = DBManager.getChatCategoryDao();
    private ChannelTagDao channelTagDao = DBManager.getChannelTagDao();
    private GroupInfoDao groupInfoDao = DBManager.getGroupInfoDao();
    private EtohUserDao etohUserDao = DBManager.getEtohUserDao();

    /**
     * Loaded asynchronously by getGroupInfo, or from the local table by refreshGroupInfo. It may
     * still be null when sendMessage runs, in which case the group's top time is written as 0.
     */
    private GroupInfo groupInfo;
    private ContentChannel channel;
    /**
     * Stays 0 until getChannel finds a channel for tagCode. It is passed to the chat list on
     * return and to the badge callback.
     */
    private long channelId;
    /**
     * Pixel sizes computed in initData. dp16 is the corner size of the unread button shape; dp15
     * is the top offset used when restoring position after a history page.
     */
    private int dp16, dp15;

    private int colorBlue;
    /**
     * Time of the last accepted voice tap, used to drop taps less than 500 ms apart.
     */
    private long lastVoiceClickTime = 0L;

    /**
     * Turns a finished camera, album or file-picker request into one or more outgoing messages.
     * Other request codes, and any result other than RESULT_OK, are ignored. Each branch builds a
     * MsgDetail marked outgoing with status 1 and hands it to sendMessage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // The photo path is read from the preference key take.pic.temp.url rather than
                // from data. An empty value ends the method without sending.
                if(requestCode == RequestCodeInfo.LOAD_IMAGE_FROM_CAMERA){// 拍照
                    try {
                        String imgName = UUIDUtils.createId();

                        Map<String, String> saveNameMap = new HashMap<>();
                        saveNameMap.put("m", chatImageDir + imgName + "/m");
                        saveNameMap.put("l", chatImageDir + imgName + "/l");

                        try {

                            String filePath = getPreferenceModel().getString("take.pic.temp.url", null);
                            if(Validators.isEmpty(filePath)){
                                LogUtils.error("error.out", "拍照返回的结果result是null");
                                return;
                            }

                            LogUtils.debug(TAG, "拍照存放地址：" + getNoticeDB(fromJytId)
                                    .getPhotoUrl());
                            // The photo is first compressed into a uniquely named .tmp file. A
                            // null return means compression failed, and the break leaves the
                            // switch without sending.
                            String tempPath = imageTempDir + UUIDUtils.createId() + ".tmp";
                            if(ImageUtils.compressImage(this, filePath, tempPath) == null){
                                showToastShort("拍照图片不正常，请重试");
                                break;
                            }

                            // Cutting writes the m and l variants named in saveNameMap into a
                            // folder named by imgName. The returned path is kept on the message as
                            // its picture tip, while the content field holds imgName.
                            String resultPath = ImageCuttingUtils.cutingChatImage(this, Uri.parse("file://" + tempPath), saveNameMap);

                            // The same generated id fills both id arguments, so the message id and
                            // the sequence start out equal. The trailing 1 is the sending status
                            // that updateAdapter later turns into 0 or 2.
                            MsgDetail msgDetail = new MsgDetail(imgName, imgName, chatId, true, MsgType.IMAGE.getValue(), imgName, System.currentTimeMillis(), 1);
                            msgDetail.setPicTip(resultPath);
                            sendMessage(msgDetail);
                        } catch (IOException e) {
                            showToastShort("图片压缩失败");
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        LogUtils.error("error.out", "", e);
                    }
                }else if(requestCode == RequestCodeInfo.LOAD_IMAGE_FROM_ALBUM){// 相册选图
                    // The album screen leaves its picks in TempAlbumResource; nothing picked means
                    // nothing to send.
                    int size = TempAlbumResource.getImageItemSize();
                    if (size <= 0) {
                        return;
                    }
                    // Compression and cutting run on a scheduled worker so several images do not
                    // block the screen. Each finished message is posted back through handler
                    // before sendMessage touches the list and the database.
                    ThreadUtils.schedule(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Fetching also clears the shared store, so the same picks are not
                                // sent twice.
                                List<ImageItem> list = TempAlbumResource.getAllImageItemAndSortAndClear();

                                for (ImageItem item : list) {
                                    String imgName = UUIDUtils.createId();
                                    Uri picUri = Uri.fromFile(new File(item.imagePath));

                                    LogUtils.debug("ChatActivity", "照片存放地址："+ picUri.getPath());
                                    String tempPath = imageTempDir + UUIDUtils.createId() + ".tmp";
                                    // A picture that fails to compress is skipped with a toast,
                                    // and the loop moves on to the next one. An IOException, by
                                    // contrast, ends the whole remaining batch.
                                    if(ImageUtils.compressImage(JytChatActivity.this, picUri.getPath(), tempPath) == null){
                                        ToastUtils.displayTextShort(JytChatActivity.this, "图库图片不正常，请重试");
                                        continue;
                                    }

                                    Map<String, String> saveNameMap = new HashMap<>();
                                    saveNameMap.put("m", chatImageDir + imgName + "/m");
                                    saveNameMap.put("l", chatImageDir + imgName + "/l");

                                    String resultPath = ImageCuttingUtils.cutingChatImage(JytChatActivity.this, Uri.parse("file://" + tempPath), saveNameMap);

                                    final MsgDetail msgDetail = new MsgDetail(imgName, imgName, chatId, true, MsgType.IMAGE.getValue(), imgName, System.currentTimeMillis(), 1);
                                    msgDetail.setPicTip(resultPath);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendMessage(msgDetail);
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                ToastUtils.displayTextShort(JytChatActivity.this, "图片压缩失败");
                                e.printStackTrace();
                            }
                        }

                    });

                } else if(requestCode == RequestCodeInfo.SELECT_FILE){// 选择文件
                    // A null Uri, or a path that cannot be resolved, ends the method with only a
                    // debug log.
                    Uri uri = data.getData();
                    if(uri == null){
                        LogUtils.debug(TAG, "文件地址为空");
                        return;
                    }
                    LogUtils.debug(TAG, "文件Uri："+ uri.toString());
                    String path = FileUtils.getPath(this, uri, false, false);
                    LogUtils.debug(TAG, "文件本地地址："+ path);

                    if(Validators.isEmpty(path)){
                        LogUtils.debug(TAG, "文件选择出错");
                        return;
                    }

                    File tempFile = new File(path);
                    String fileName = tempFile.getName();
                    // Size in bytes, then formatted for display. For example, a 60 MB file is
                    // 62,914,560 bytes, which is above FILE_MAX_SIZE, so it is refused with a
                    // toast.
                    long fileNumberSize = FileUtils.getFileSize(tempFile);
                    String fileSize = FileSize.format(fileNumberSize);
                    String fileType = FileUtils.getExtension(path);
                    LogUtils.debug(TAG, "文件名："+ fileName +"，文件大小："+ fileSize +"，文件类型："+ fileType);

                    if(fileNumberSize > FILE_MAX_SIZE){
                        ToastUtils.displayTextShort(this, "文件大小不能超过"+ FileSize.format(FILE_MAX_SIZE));
                        return;
                    }
                    // 发送文件信息
                    String msgId = UUIDUtils.createId();
                    // For files the local path is the message content. Name, formatted size and
                    // extension go into the ext JSON built by setExtJson.
                    MsgDetail msgDetail = new MsgDetail(msgId, msgId, chatId, true, MsgType.FILE.getValue(), path, System.currentTimeMillis(), 1);
                    msgDetail.setFileName(fileName);
                    msgDetail.setFileSize(fileSize);
                    msgDetail.setFileType(fileType);
                    sendMessage(msgDetail);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reuses this activity for another chat. The old receivers are removed first so they are not
     * registered twice. groupInfo and chatAdapter are cleared so init fetches group data again and
     * builds a new adapter for the new chatId, while initWidget reloads msgDetailList from the
     * database.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "ChatActivity---onNewIntent()");
        ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, commonReceiver);
        groupInfo = null;
        chatAdapter = null;
        init(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_ac_chat);
        readPermission = PermissionManager.readExternalPermission(this);
        init(getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The per-chat flag chat_notice:<chatId> in the account's notice store is false while this
        // screen is in front; onPause sets it back to true.
        getNoticeDB(fromJytId).setBooleanValue("chat_notice:" + chatId, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback and marks the chat as read, so its category row and
        // the launcher badge drop to zero.
        stopVoicePlay();
        getNoticeDB(fromJytId).setBooleanValue("chat_notice:" + chatId, true);
        clearUnreadNum();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Focus is dropped and an open emoji panel is closed. A tag of true together with the
        // emotion icon is the closed state that the other reset points also restore.
        content.clearFocus();
        //重置，隐藏表情面板
        if (faceLayout.getVisibility() == View.VISIBLE) {
            faceLayout.setVisibility(View.GONE);
            emoticonBtn.setTag(true);
            emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_msg_emotion);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released only here and cannot be reused afterwards; the receivers
        // registered in initReceiver are removed too.
        mediaPlayer.release();
        ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, commonReceiver);
    }

    @Override
    protected void onBackPress() {
        // The back key takes the same path as the title's return button, including the optional
        // jump to the chat list.
        returnBtn.performClick();
    }

    /**
     * Request code 3 is storage read, 4 is camera and 1 is microphone, and only grantResults[0] is
     * read. An empty permissions array returns early. A camera grant calls takePhoto at once, so
     * the user does not have to tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (requestCode == 3) { //读sd的权限请求回调
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readPermission = true;
                //重新加载聊天记录
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            } else {
                readPermission = false;
            }
        }else if (requestCode == 4) { //相机权限请求回调
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限已申请
                if (inputBoxModel != null) {
                    inputBoxModel.takePhoto();//拍照
                }
            } else {
                ToastUtils.displayTextShort(this, "没有相机权限，无法正常使用拍照");
            }
        } else if (requestCode == 1) { //录音权限请求回调
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.displayTextShort(this, "没有麦克风权限，无法正常使用录音");
            }
        }
    }

    /**
     * Zeroes the unread count on this chat's category row and broadcasts so category lists reload.
     * It then recomputes the account's total unread count and, when a ChannelCountCallback is set,
     * pushes the new total into the launcher badge. Finally it cancels this chat's notification.
     * It is called from onPause and once getChannel has found the channel.
     */
    private void clearUnreadNum() {
        ContentValues values = new ContentValues();
        values.put("unread_num", 0);
        categoryDao.modifyCategory(fromJytId, chatId, tagCode, values);

        Intent intent = new Intent("com.velvotro.landingchat_category_refresh");
        sendBroadcast(intent);

        int chatCount = categoryDao.getUnreadNums(fromJytId);
        LogUtils.debug(TAG, "聊天分类列表未读数：" + chatCount);
        if (mChannelCountCallback != null) {
            BadgeUtils.setAllBadgeCount(this, mChannelCountCallback
                    .setChannelCount(channelId, chatCount, 0L, "", true));
        }
        NotificationUtils.cancelNotification(chatId);
    }

    /**
     * Order matters. initIntent sets the chatId, chatType and tagCode that every later step reads.
     * initData sets the sizes, colour and inputParam that initWidget and initEvent use. initWidget
     * creates the adapter before initReceiver lets messages be delivered into it.
     */
    private void init(Intent intent) {
        initIntent(intent);
        initData();
        getChannelInfo();
        getGroupInfo();
        initTitle();
        initRefreshLayout();
        initWidget();
        initEvent();//初始化各type组件的事件
        initReceiver();
    }

    /**
     * 初始化数据
     */
    private void initIntent(Intent intent) {
        // Reads the launch extras. fromJytId falls back to the current account from JytUserHelper,
        // while the avatar and name always come from there. A chatType of -1, the default when the
        // extra is missing, shows a toast and finishes the activity. Single and group chats map to
        // the tagCode used for categories and channels.
        if (intent == null) return;

        goBack = intent.getBooleanExtra("goBack", false);
        fromJytId = intent.getStringExtra("fromJytId");
        if(Validators.isEmpty(fromJytId)){
            fromJytId = JytUserHelper.curJytId;
        }
        if(Validators.isEmpty(fromJytId)){
            LogUtils.debug(TAG, "当前教育通用户id为空");
        }
        fromAvatar = JytUserHelper.curJytAvatar;
        fromName = JytUserHelper.curJytName;

        chatId = intent.getStringExtra("toId");
        chatName = intent.getStringExtra("chatName");
        chatAvatar = intent.getStringExtra("chatAvatar");
        chatType = intent.getIntExtra("chatType", -1);
        if(chatType == -1){
            LogUtils.debug(TAG, "聊天类型未知");
            showToastShort("聊天类型未知");
            finish();
            return;
        }else{
            if(ChatTypeEnum.SINGLE.getValue() == chatType){
                tagCode = "jytSingleChat";
            }else if(ChatTypeEnum.GROUP.getValue() == chatType){
                tagCode = "groupChat";
            }
        }
    }

    /**
     * Caches the directories, the audio service, pixel sizes, the header colour and the input
     * box's layout params; it must run before initWidget and initEvent.
     */
    private void initData() {
        mChannelCountCallback = CallbackHelper.sChannelCountCallback;
        imageTempDir = FileUtils.getTempImageDir(this);
        chatImageDir = FileUtils.getChatImageDir(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        dp16 = (int) DisplayUtils.getPxByDp(this, 16);
        dp15 = (int) DisplayUtils.getPxByDp(this, 15);
        colorBlue = getResources().getColor(R.color.jyt_color_head);

        inputParam = (RelativeLayout.LayoutParams) inputBoxLayout.getLayoutParams();
        playBgUtil = new VoicePlayingBgUtil();
    }

    /**
     * Group chats only: fetches group data when none is held yet and stores it in groupInfo when
     * the callback succeeds. On failure groupInfo stays null.
     */
    private void getGroupInfo() {
        if(ChatTypeEnum.GROUP.getValue() != chatType){
            return;
        }

        if(null == groupInfo){
            GroupHelper.getGroupInfo(this, false, chatId, new CommonCallback() {
                @Override
                public void onSuccess(Results result) {
                    LogUtils.debug(TAG, "获取群资料成功");
                    groupInfo = (GroupInfo) result.getObject();
                }

                @Override
                public void onFailed(Results result) {
                    LogUtils.debug(TAG, "获取群资料失败");
                }
            });
        }
    }

    /**
     * Runs on commandCode 3 from commonReceiver. It reloads the group row from the local table and
     * updates the title, chatName and chatAvatar, using empty strings when the row is gone.
     */
    private void refreshGroupInfo() {
        if(ChatTypeEnum.GROUP.getValue() != chatType){
            return;
        }

        groupInfo = groupInfoDao.getGroupInfo(fromJytId, chatId);
        chatAvatar = null != groupInfo ? groupInfo.getIconUrl() : "";
        chatName = null != groupInfo ? groupInfo.getGroupName() : "";
        title.setText(chatName);
    }

    /**
     * When the local table has no channel for tagCode, the channel list is fetched from the server
     * first and getChannel runs on success. On failure channelId stays 0.
     */
    private void getChannelInfo() {
        if (Validators.isEmpty(channelTagDao.getChannelsByTagCode(fromJytId, tagCode))) {
            ChannelListTask channelListTask = new ChannelListTask(new WeakReference<>(this));
            channelListTask.getChannelList(false, new CommonCallback() {
                @Override
                public void onSuccess(Results results) {
                    getChannel();
                }

                @Override
                public void onFailed(Results results) {
                }
            });
        } else {
            getChannel();
        }
    }

    /**
     * Takes the first channel tagged with tagCode, records its id and clears the unread count.
     * With no channel it returns, and channelId keeps its old value.
     */
    private void getChannel() {
        Set<String> tagCodes = new HashSet<>();
        tagCodes.add(tagCode);
        List<ContentChannel> channels = channelTagDao.getChannelListByTags(fromJytId, tagCodes);
        if (Validators.isEmpty(channels)) {
            return;
        }
        channel = channels.get(0);
        channelId = channel.getChannelId();
        clearUnreadNum();
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                // Playback is stopped and reset before leaving, so the clip does not keep playing
                // after finish.
                if(mediaPlayer.isPlaying()){//语音播放时按返回键，先停止语音播放
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    abandonAudioFocus();
                }
                // Unless the launcher asked for goBack, the chat list for channelId is opened in a
                // new task before this screen closes.
                if (!goBack) {
                    Intent intent = new Intent(JytChatActivity.this, JytChatListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("channelId", channelId);
                    JytChatActivity.this.startActivity(intent);
                }
                JytChatActivity.this.finish();
            }
        });
        title.setText(chatName);

        // Only group chats get the settings button, and it opens group settings for chatId.
        if(ChatTypeEnum.GROUP.getValue() == chatType){
            rightBtnArea.setVisibility(View.VISIBLE);
            rightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.jyt_icon_nav_more));
            rightBtnArea.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(JytChatActivity.this, JytGroupChatSettingActivity.class);
                    intent.putExtra("groupId", chatId);
                    startActivity(intent);
                }
            });
        }else{
            rightBtnArea.setVisibility(View.GONE);
        }
    }

    /**
     * Only pull-down is used, and it loads older history. loadLocalData switches it off once a
     * page comes back short.
     */
    private void initRefreshLayout(){
        refreshLayout.setEnableRefresh(true);// 是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(false);// 是否启用上拉加载功能
        refreshLayout.setNoMoreData(true);// 设置没有更多数据
        refreshLayout.setEnableAutoLoadMore(false);// 是否允许列表滑动到底部自动加载更多

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新手动拖回语音停止播放
                stopVoicePlay();
                //加载历史消息记录
                getHistoryList();
            }
        });
    }

    /**
     * Pages older messages from the server. The anchor is the receive time of the oldest shown
     * message at index 0, or now when the list is empty, and up to 30 messages are requested.
     */
    private void getHistoryList() {
        long receiveTime = System.currentTimeMillis();

        if(!Validators.isEmpty(msgDetailList)){
            MsgDetail msgDetail = msgDetailList.get(0);
            if(null != msgDetail){
                receiveTime = msgDetail.getReceiveTime();
            }
        }

        ChatHelper.getHistoryChatList(this, chatId, chatType, receiveTime, 30, new CommonCallback() {
            @Override
            public void onSuccess(Results result) {
                LogUtils.debug(TAG, "加载历史消息成功");
                refreshLayout.finishRefresh();
                //刷新本地数据
                List<MsgDetail> tempList = (List<MsgDetail>) result.getObject();
                if(null == tempList){
                    return;
                }
                // msgDetailList keeps older messages at lower indices, so the page is reversed
                // before loadLocalData prepends it. User data is then refreshed for any senders
                // the page adds.
                Collections.reverse(tempList);
                loadLocalData(tempList);
                updateEtohUserInfo(true);
            }

            @Override
            public void onFailed(Results result) {
                LogUtils.debug(TAG, "加载历史消息失败");
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Prepends a history page. Pull-down stays on only when a full page of 30 came back; a page of
     * 12, for example, means no older history remains, so refreshing is disabled.
     */
    private void loadLocalData(final List<MsgDetail> temp) {
        //刷新本地数据
        if(!Validators.isEmpty(temp)) {
            msgDetailList.addAll(0, temp);
        }
        if (temp != null && temp.size() >= 30) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }

        chatAdapter.notifyDataSetChanged();

        if(Validators.isEmpty(temp)){
            return;
        }
        // After a short delay that lets the list lay out, the view jumps to row temp.size() + 1
        // with a 15 dp top offset. After a full page that is row 31, which keeps the user near the
        // messages they were reading instead of at the top.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(temp.size() + 1, dp15);
            }
        }, 200);
    }

    /**
     * The first call builds the adapter with its long-press, resend and voice callbacks and
     * attaches it; later calls only refresh it. With needRefresh set, the list scrolls to the end
     * after 200 ms and the unread list is cleared.
     */
    private void refreshListView(boolean needRefresh) {
        if(null != chatAdapter){
            chatAdapter.notifyDataSetChanged();
        }else{
            chatAdapter = new ChatAdapter(this, chatId, chatType, voicePlayPosition, msgDetailList, new ChatAdapter.Callback() {
                @Override
                public void onLongClick(final MsgDetail msgDetail) {
                    //聊天内容长按事件，先停止语音播放
                    stopVoicePlay();
                    createChooseDialog(msgDetail);
                }

                // A failed message is resent as if new: its status goes back to 1, it gets a fresh
                // time and sequence, and it moves to the end of the list because sendMessage
                // appends it again. The message id is kept, so when the insert in sendMessage
                // returns false the existing row is updated instead.
                @Override
                public void resendMsg(MsgDetail msgDetail) {
                    if(msgDetail == null){
                        return;
                    }

                    //重新发送
                    msgDetail.setSendStatus(1);
                    msgDetail.setReceiveTime(System.currentTimeMillis());
                    msgDetail.setSequence(UUIDUtils.createId());
                    msgDetailList.remove(msgDetail);

                    sendMessage(msgDetail);
                }

                // Taps closer than 500 ms to the last accepted one are dropped. For example, taps
                // at 1,000 ms and 1,300 ms start only one action, and the time is recorded only
                // for accepted taps.
                @Override
                public void voicePlay(MsgDetail msgDetail, final int position, final boolean isLeftChat, final ImageView beforeVoiceImg, final ImageView afterVoiceImg, final TextView timeText) {
                    LogUtils.debug(TAG, "---voicePlay---");
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    long duration = currentTime - lastVoiceClickTime;
                    if(duration < 500){
                        LogUtils.debug(TAG, "点击间隔小于500毫秒");
                        return;
                    }
                    lastVoiceClickTime = currentTime;

                    if(msgDetail == null){
                        return;
                    }

                    final String content = msgDetail.getContent();
                    final long duration2 = msgDetail.getDuration();

                    //这里VOICE_PATH有可能是普通的url，这个就需要先进行下载语音
                    LogUtils.debug("debug.out", "VOICE_PATH:" + content);
                    // Any current highlight and animation are cleared before the new clip is
                    // resolved.
                    updateVoicePosition(-1);
                    playBgUtil.stopPlay();
                    if (Validators.isEmpty(content)) {
                        showToastShort("音频文件不存在");
                    } else {
                        // Remote clips are cached under a name derived from the MD5 of their URL,
                        // so the same URL always maps to the same file. A missing file is
                        // downloaded on a separate thread, and playback is handed back through
                        // handler. Local content is used directly as the voice id.
                        if (content.startsWith("http")) {
                            final String voiceId = SecurityUtils.encodeByMD5(content);
                            final String localPath = FileUtils.getVoiceFileName(voiceId);

                            //判断文件是否存在
                            if (!new File(localPath).exists()) {
                                LogUtils.debug(TAG, "本地音频不存在，重新下载");
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        FileUtils.loadVoiceUrl(content, localPath);
                                        handler.post(new Runnable() {
                                            public void run() {
                                                dealVoice(position, voiceId, beforeVoiceImg, afterVoiceImg, timeText, isLeftChat, duration2);
                                            }
                                        });
                                    }
                                });
                                thread.setName("voiceDownload");
                                thread.start();
                            } else {
                                dealVoice(position, voiceId, beforeVoiceImg, afterVoiceImg, timeText, isLeftChat, duration2);
                            }
                        } else {
                            dealVoice(position, content, beforeVoiceImg, afterVoiceImg, timeText, isLeftChat, duration2);
                        }
                    }
                }
            });
            listView.setAdapter(chatAdapter);
        }

        // The delay gives the list time to lay out before it scrolls to the last message; clearing
        // the unread ids then hides the button.
        if(needRefresh){
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    //页面打开就滚动到最后一条
                    scrollToBottom();
                    unReadMsgIds.clear();
                    setUnReadBtn();
                }
            }, 200L);
        }
    }


    /**
     * Plays only when the file for voiceId exists, binding the row's views to the animation first.
     * A download that produced no file therefore ends in the not-found toast.
     */
    private void dealVoice(int position, final String voiceId, final ImageView beforeVoiceImg, ImageView afterVoiceImg, TextView timeText, boolean isLeftChat, long duration2) {
        String localPath = FileUtils.getVoiceFileName(voiceId);//通过voiceId去SD卡取语音

        //判断本地文件是否存在
        if (new File(localPath).exists()) {
            LogUtils.debug(TAG, "本地音频存在");
            //关联图片 后面会用到
            playBgUtil.init(beforeVoiceImg, afterVoiceImg, timeText, isLeftChat, duration2);
            playVoice(voiceId, position);
        }else{
            showToastShort("音频文件不存在");
        }
    }

    /**
     * Only text messages get the copy item; other types open the dialog with an empty item list.
     * The dialog is not shown if the activity is finishing, and its width is applied after show,
     * through the window attributes.
     */
    private void createChooseDialog(final MsgDetail msgDetail) {
        final List<String> items = new ArrayList<>();
        ChooseDialog.Builder builder = new ChooseDialog.Builder(JytChatActivity.this);

        if(MsgType.TEXT.getValue() == msgDetail.getMsgType()){
            items.add("复制");
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                setChooseEvent(items, which, msgDetail);
            }
        });
        Dialog dialog = builder.createNew();

        if (JytChatActivity.this.isFinishing()) {
            return;
        }
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) DisplayUtils.getRealPx(JytChatActivity.this, 600);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Maps the chosen label back to an action. Copy puts the message content on the clipboard
     * through the older text ClipboardManager.
     */
    private void setChooseEvent(List<String> items, int which, MsgDetail msgDetail) {
        String setString = items.get(which);
        if("删除".equals(setString)) {

        } else if("重新发送".equals(setString)) {

        } else if("复制".equals(setString)) {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(msgDetail.getContent());
        }
    }

    /**
     * Hidden when nothing is unread; otherwise it shows the count capped at 99+. For example, 5
     * ids show 5 and 100 ids show 99+.
     */
    private void setUnReadBtn() {
        if(Validators.isEmpty(unReadMsgIds)){
            unReadCounts.setVisibility(View.GONE);
        }else{
            if(unReadCounts.getVisibility() != View.VISIBLE){
                unReadCounts.setVisibility(View.VISIBLE);
            }
            if(unReadMsgIds.size() > 99){
                unReadCounts.setText("99+");
            }else{
                unReadCounts.setText(unReadMsgIds.size()+"");
            }
        }
    }

    /**
     * Builds the input box model, which owns the input views and the shared player. Its listeners
     * send text and voice messages, stop playback when recording starts, and route microphone and
     * camera checks to PermissionManager; the three null arguments leave those hooks unset. It
     * then loads the first page and builds the list.
     */
    private void initWidget() {
        //来新消息提示按钮
        ShapeUtils.setRectangleShape(unReadCounts, colorBlue, dp16);

        rootLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.jyt_color_transparent));
        pressSpeakBtn.setText("按住    说话");

        //inputbox来控制发送消息
        inputBoxModel = new InputBoxModel(this, fromJytId, mediaPlayer, rootLayout, inputBoxLayout,
                new InputBoxModel.OnContentClickListener() {
                    @Override
                    public void OnContentClick() {
                        //内容框点击事件
                        contentClick();
                    }
                },
                new InputBoxModel.OnSendBtnClickListener() {
                    // The network is checked first, then the text is trimmed. Empty text, and text
                    // whose real length exceeds 2000, are refused. The box is cleared only after a
                    // send.
                    @Override
                    public void OnSendBtnClick() {
                        //发送文字消息
                        if(!ContextUtils.isNetworkAvailable(JytChatActivity.this)){
                            ToastUtils.displayTextShort(JytChatActivity.this, "请先连接Wifi或蜂窝网络");
                            return;
                        }

                        String contentStr = content.getEditableText().toString().trim();

                        if (StringUtils.isEmpty(contentStr)) {
                            ToastUtils.displayTextShort(JytChatActivity.this, "请输入内容再发送");
                        } else if (StringUtil.getRealLength(contentStr) > 2000) {
                            ToastUtils.displayTextShort(JytChatActivity.this, "您输入的文字太多，请删减后再提交！");
                        } else {
                            String sequence = UUIDUtils.createId();
                            MsgDetail msgDetail = new MsgDetail(sequence, sequence, chatId, true, MsgType.TEXT.getValue(), contentStr, System.currentTimeMillis(), 1);
                            sendMessage(msgDetail);

                            content.setText("");
                        }
                    }
                },
                new InputBoxModel.OnVoiceRecorderSuccessListener() {

                    @Override
                    public void onVoiceRecorderSuccess(String path, long duration, String fileId) {
                        String sequence = UUIDUtils.createId();
                        // The recorded duration is converted to whole seconds by DateUtils and
                        // stored back in milliseconds, so 7 s becomes 7000. setExtJson divides by
                        // 1000 again when it writes the duration.
                        int msgDuration = DateUtils.getTimeSecond(duration, 90, true);
                        MsgDetail msgDetail = new MsgDetail(sequence, sequence, chatId, true, MsgType.VOICE.getValue(), path, System.currentTimeMillis(), 1);
                        msgDetail.setDuration(msgDuration * 1000);//按秒取整后存为毫秒
                        sendMessage(msgDetail);
                    }
                },
                new InputBoxModel.OnVoiceRecorderStartListener() {

                    @Override
                    public void OnVoiceRecorderStart() {
                        stopVoicePlay();
                    }
                },
                null, null, null,
                new InputBoxModel.OnVoicePermissionListener() {
                    @Override
                    public void onCheckPermission() {
                        PermissionManager.recordPermission(JytChatActivity.this);
                    }
                },
                new InputBoxModel.OnCameraPermissionListener() {
                    @Override
                    public void onCheckCamera() {
                        PermissionManager.cameraPermission(JytChatActivity.this);
                    }
                });
        inputBoxModel.setUploadEnable(true);
        //先从数据库中拿取，然后加到msgDetailList
        List<MsgDetail> msgDetails = msgDao.getChatMsg(fromJytId, chatId, chatType, 1, 30);
        // The first page of 30 comes from the local database. The list is cleared first, so after
        // a new intent it holds only the new chat.
        msgDetailList.clear();
        if(!Validators.isEmpty(msgDetails)){
            msgDetailList.addAll(msgDetails);
        }

        if(ChatTypeEnum.GROUP.getValue() == chatType){
            updateGroupInfo();
        }

        // Sender data is refreshed, then the adapter is built and the list scrolled to the last
        // message.
        updateEtohUserInfo(true);
        refreshListView(true);//需要滚动到最后一条
    }

    /**
     * 更新教育通用户信息
     */
    private void updateEtohUserInfo(boolean needRefresh) {
        // Collects who appears in the chat: incoming senders for groups, the peer for single
        // chats. Those whose local record is younger than USER_UPDATE_BETWEEN_TIME are dropped and
        // the rest are fetched. For example, with senders a and b, where a was updated 20 minutes
        // ago and b 90 minutes ago, only b is fetched.
        Set<String> chatUserIds = new HashSet<String>();
        if(ChatTypeEnum.GROUP.getValue() == chatType){
            for(MsgDetail msgDetail : msgDetailList){
                if(msgDetail == null || msgDetail.isOut()){
                    continue;
                }

                // This local variable hides the account field of the same name and holds the
                // sender's id.
                String fromJytId = msgDetail.getFromJytUserId();
                if(!Validators.isEmpty(fromJytId)){
                    chatUserIds.add(fromJytId);
                }
            }
        }else{
            chatUserIds.add(chatId);
        }

        String[] userIds = new String[chatUserIds.size()];
        // Ids with no local record never enter the map, so they stay in chatUserIds and are
        // fetched.
        userId2EtohUserMap = etohUserDao.getEtohUsers(chatUserIds.toArray(userIds));
        for(Map.Entry<String, EtohUser> entry : userId2EtohUserMap.entrySet()){
            Date updateTime = DateUtils.addMinute(entry.getValue().getUpdateTime(), USER_UPDATE_BETWEEN_TIME);
            if(updateTime.after(new Date())){
                chatUserIds.remove(entry.getKey());
            }
        }

        tryUpdateUser(needRefresh, chatUserIds.toArray(new String[chatUserIds.size()]));
    }

    /**
     * Fetches the given users; an empty array does nothing. The adapter is refreshed only when
     * users came back and needRefresh is set.
     */
    private void tryUpdateUser(final boolean needRefresh, String... userIds) {
        if(Validators.isEmpty(userIds)){
            return;
        }

        UserHelper.getUsers(this, false, new HashSet<String>(Arrays.asList(userIds)), new CommonCallback() {
            @Override
            public void onSuccess(Results result) {
                List<EtohUser> etohUsers = (List<EtohUser>) result.getObject();
                LogUtils.debug(TAG, "用户资料更新成功");
                if(!Validators.isEmpty(etohUsers)){
                    if(needRefresh){
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailed(Results result) {
                LogUtils.debug(TAG, "用户资料更新失败");
            }
        });
    }

    private void updateGroupInfo() {
    }

    /**
     * Pauses rather than stops, so isPause is set and the next playVoice resets the player before
     * using it. Does nothing when the player is idle.
     */
    private void stopVoicePlay(){
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            isPause = true;
            updateVoicePosition(-1);
            playBgUtil.stopPlay();
            abandonAudioFocus();
        }
    }

    /**
     * Records the playing row, -1 for none, and redraws it through the adapter.
     */
    private void updateVoicePosition(int position) {
        voicePlayPosition = position;
        chatAdapter.notifyDataSetChanged(voicePlayPosition);
    }

    /**
     * Tap logic: a tap on the clip that is playing pauses it. The same clip after a pause is
     * stopped, reset and played again from the start. The same clip after it finished simply plays
     * again. A different clip first stops and resets whatever is playing or paused. So tapping A
     * three times gives play, pause, then replay from the start.
     */
    private void playVoice(String voiceId, int position){
        if(lastClickVoiceId.equals(voiceId)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPause = true;
                updateVoicePosition(-1);
                abandonAudioFocus();
                LogUtils.debug(TAG, "same voice pause");
            } else {
                if (isPause) {
                    LogUtils.debug(TAG, "111 same voice start");
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playVoice2(voiceId, position);
                    isPause = false;
                } else {
                    playVoice2(voiceId, position);
                    isPause = false;
                    LogUtils.debug(TAG, "222 same voice start");
                }
            }
        } else {
            if(mediaPlayer.isPlaying() || isPause){
                isPause = false;
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            playVoice2(voiceId, position);
        }
    }

    /**
     * Loads and plays the clip synchronously, and lastClickVoiceId is set only after start
     * succeeds. On completion or on any exception the player is reset, the highlight cleared and
     * focus abandoned, so the next clip can set a data source.
     */
    private void playVoice2(String voiceId, int position) {
        requestAudioFocus();
        try {
            String filePath = FileUtils.getVoiceFileName(voiceId);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            lastClickVoiceId = voiceId;

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                public void onCompletion(MediaPlayer mp) {
                    LogUtils.debug(TAG, "音频播放完成");
                    mp.reset();
                    updateVoicePosition(-1);
                    playBgUtil.stopPlay();
                    abandonAudioFocus();
                }
            });
            // The animation and row highlight start only once playback has begun.
            playBgUtil.voicePlay();
            updateVoicePosition(position);
        } catch (Exception e) {
            mediaPlayer.reset();
            updateVoicePosition(-1);
            abandonAudioFocus();
            LogUtils.error("error.out", "", e);
        }
    }

    private void initReceiver() {
        commonReceiver = new BroadcastReceiver() {//后台发送消息

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, "commonReceiver--onReceive");
                // commandCode 1 carries an uploaded URL, 2 a send result and 3 a group data
                // change; 0, the default, is ignored.
                int commandCode = intent.getIntExtra("commandCode", 0);

                if(commandCode == 1){// 上传后的地址更新
                    // Messages are matched by msgId, and the first match on screen gets the
                    // uploaded URL as its content.
                    MsgDetail sendMsg = (MsgDetail) intent.getSerializableExtra("msgDetail");
                    String tempUrl = intent.getStringExtra("url");
                    for(MsgDetail msgDetail : msgDetailList){
                        if(msgDetail == null){
                            continue;
                        }

                        if(sendMsg.getMsgId().equals(msgDetail.getMsgId())){
                            msgDetail.setContent(tempUrl);
                            sendMsg.setContent(tempUrl);
                            break;
                        }
                    }
                }else if(commandCode == 2){// 消息发送结果
                    String msgId = intent.getStringExtra("msgId");
                    if(Validators.isEmpty(msgId)){
                        return;
                    }

                    // A success must carry a data payload. The payload holds the server time and
                    // message id that sendSuccess applies to the row.
                    boolean success = intent.getBooleanExtra("success", false);
                    if(success){
                        String data = intent.getStringExtra("data");
                        if(Validators.isEmpty(data)){
                            return;
                        }

                        sendSuccess(msgId, JSON.parseObject(data));
                    }else{
                        sendFailed(msgId);
                    }
                }else if(commandCode == 3){// 群资料变更
                    refreshGroupInfo();
                }
            }
        };

        newMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String toId = intent.getStringExtra("chatId");
                int sessionType = intent.getIntExtra("chatType", -1);
                // Only broadcasts for this chat id and chat type are handled; all others are
                // logged and dropped.
                if (chatId != null && toId != null && chatId.equals(toId) && sessionType != -1 && sessionType == chatType) {//判断是否是同一个人的消息

                    String msgId = intent.getStringExtra("msgId");
                    ContentMsg contentMsg = msgDao.getMsgSingle(fromJytId, msgId);
                    if(contentMsg == null){
                        return;
                    }

                    // The stored message is converted for display. If the list already contains
                    // it, as MsgDetail equality decides, the next message after the newest shown
                    // receive time is loaded instead. Nothing is added when there is no such
                    // message.
                    MsgDetail msgDetail = msgDao.convert(fromJytId, chatId, contentMsg, false, 0);
                    if (msgDetailList.contains(msgDetail)) {
                        long receiveTime = msgDetailList.get(msgDetailList.size() - 1).getReceiveTime();
                        msgDetail = msgDao.getMsgDetailLater(fromJytId, chatId, chatType, receiveTime);
                    }
                    if(msgDetail == null){
                        return;
                    }

                    String fromJytUserId = intent.getStringExtra("fromUserId");

                    // Sender data is checked, and the list is redrawn once the check returns.
                    UserHelper.checkUser(JytChatActivity.this, fromJytUserId, new CommonCallback() {

                        @Override
                        public void onSuccess(Results result) {
                            if(chatAdapter != null){
                                chatAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailed(Results result) {
                        }
                    });

                    boolean isRollToBottom = intent.getBooleanExtra("isRollToBottom", false);

                    LogUtils.debug(TAG, "listView.getCount():" + listView.getCount() + ", listView.getLastVisiblePosition():" + listView.getLastVisiblePosition());
                    // Computed before the new message is added. It is true when the last row is
                    // already visible, for example 40 rows with no header and row 39 visible. In
                    // that case the list follows the new message; otherwise its id goes on the
                    // unread list.
                    boolean needScroll = listView.getLastVisiblePosition() >= listView.getCount() + listView.getHeaderViewsCount() - 1;

                    LogUtils.debug(TAG, "needScroll---" + needScroll);
                    msgDetailList.add(msgDetail);
                    chatAdapter.notifyDataSetChanged();
                    if(isRollToBottom || needScroll){//不管在什么位置都要往最底部
                        LogUtils.debug(TAG, "要滚动到最底部");
                        unReadMsgIds.clear();
                        scrollToBottom();
                    }else{
                        LogUtils.debug(TAG, "不用滚动到最底部");
                        unReadMsgIds.add(msgDetail.getMsgId());
                    }
                    setUnReadBtn();
                } else {
                    LogUtils.debug(TAG, "不是同一个人的消息，不处理");
                }
            }
        };

        // Registered last, after the adapter exists, so that deliveries can add to it.
        ReceiverUtils.registerReceiver(this, newMessageReceiver,
                "com.velvotro.landingaction.new.weixin.message.chat");
        ReceiverUtils.registerReceiver(this, commonReceiver,
                "com.velvotro.landingaction_chat_common_transaction");
    }

    private void initEvent() {
        // Lifting the input box by the keyboard height keeps it above the keyboard;
        // isKeyboardShowing tells contentClick whether to wait before scrolling.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                LogUtils.debug(TAG, "输入法弹出");
                isKeyboardShowing = true;
                //调整inputBoxLayout位置
                inputParam.bottomMargin = height;
                inputBoxLayout.setLayoutParams(inputParam);
            }

            @Override
            public void keyBoardHide(int height) {
                LogUtils.debug(TAG, "输入法收起");
                isKeyboardShowing = false;
                //调整inputBoxLayout位置
                inputParam.bottomMargin = 0;
                inputBoxLayout.setLayoutParams(inputParam);
            }
        });

        //内容输入框点击事件
        content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //内容框点击事件
                    contentClick();
                }
                // Returning false lets the edit text handle the touch as usual.
                return false;
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the keyboard, the tool panel and the emoji panel;
                // returning false keeps scrolling working.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //点击列表时收起键盘和工具栏
                    content.clearFocus();
                    setSoftInputStatus(content, false);
                    hidenWeixinTool();
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_msg_emotion);
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // When every row fits on screen there is nothing to scroll past, so the unread
                // state is left alone.
                if (listView.getCount() == listView.getChildCount()) {//这是当是所有信息没填充满，不进行处理，直接返回
                    return;
                }
                if(!Validators.isEmpty(unReadMsgIds) && msgDetailList.size() > 0) {


                    // Maps the last visible row back to a msgDetailList index and clears every
                    // unread id up to and including that message. For example, with 40 messages,
                    // no headers or footers and row 39 visible, that is the last row, so the index
                    // is 39; if its id is second in the unread list, the first two ids are
                    // removed.
                    int listPosition = 0;
                    //如果是最后一行的话
                    if (listView.getLastVisiblePosition() == listView.getHeaderViewsCount() + msgDetailList.size() + listView.getFooterViewsCount() - 1) {
                        listPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
                    } else {
                        listPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                    }

                    if(listPosition != -1 && listPosition <= msgDetailList.size() - 1){
                        String msgId = msgDetailList.get(listPosition).getMsgId();
                        int index = unReadMsgIds.indexOf(msgId);
                        if(index != -1){
                            List<String> temp = new ArrayList<String>();
                            for(int i=0; i<=index; i++){
                                temp.add(unReadMsgIds.get(i));
                            }

                            unReadMsgIds.removeAll(temp);
                            setUnReadBtn();
                        }
                    }
                }
            }
        });

        unReadCounts.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the unread button clears the count and jumps to the newest message.
                unReadMsgIds.clear();
                setUnReadBtn();
                scrollToBottom();
            }
        });
    }

    /**
     * When the keyboard is not up yet, the scroll to the end waits 200 ms to give it time to
     * appear. Focus then moves to the edit text, the keyboard opens, and the emoji and tool panels
     * close.
     */
    private void contentClick(){
        //内容框点击事件
        LogUtils.debug(TAG, "输入框点击");

        listView.requestFocus();
        if(!isKeyboardShowing){
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    //滚动到最后一条
                    scrollToBottom();;
                }
            }, 200);
        }

        // 设置不被抢夺焦点, 系统自动回弹到content文本处.
        content.requestFocusFromTouch();
        content.requestFocus();
        setSoftInputStatus(content, true);

        emoticonBtn.setTag(true);
        emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_msg_emotion);

        weixinToolGridView.setVisibility(View.GONE);
        if(weixinTool.isShown()) {
            weixinTool.setVisibility(View.GONE);
        }
    }

    private void hidenWeixinTool() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.GONE);
    }

    /**
     * Shared send path. The message is appended and stored as a ContentMsg, or its row is updated
     * when the insert returns false. The chat's category row is inserted or updated with a
     * preview, and the broadcast lets category lists reload. Delivery itself runs in
     * ChatJobIntentService, whose outcome returns as commandCode 2.
     */
    private void sendMessage(MsgDetail msgDetail) {
        msgDetail.setChatType(chatType);
        msgDetail.setOwnerId(fromJytId);

        msgDetailList.add(msgDetail);

        int msgType = msgDetail.getMsgType();

        ContentMsg contentMsg = new ContentMsg();
        contentMsg.setMsgId(msgDetail.getMsgId());
        contentMsg.setOwnerId(fromJytId);
        contentMsg.setExternalMsgId(msgDetail.getSequence());
        contentMsg.setSendObjId(fromJytId);
        contentMsg.setSendObjType(1);
        contentMsg.setReceiveId(chatId);
        // Single chats carry the account's name as sender name; group chats carry the group name.
        if(ChatTypeEnum.SINGLE.getValue() == chatType){
            contentMsg.setSendName(fromName);
        }else{
            contentMsg.setSendName(chatName);
        }
        contentMsg.setSendTime(msgDetail.getReceiveTime());
        contentMsg.setAuditType(msgDetail.getSendStatus());
        contentMsg.setChatId(chatId);
        contentMsg.setIsOut(msgDetail.isOut() ? 1 : 0);
        contentMsg.setChatType(chatType);
        contentMsg.setExtJson(setExtJson(msgDetail, fromName));

        if(!msgDao.add(fromJytId, contentMsg)){
            ContentValues values = new ContentValues();
            values.put("external_msg_id", contentMsg.getExternalMsgId());
            values.put("send_time", contentMsg.getSendTime());
            values.put("audit_type", contentMsg.getAuditType());
            values.put("ext_json", contentMsg.getExtJson());
            msgDao.modifyMsgById(fromJytId, chatId, chatType, msgDetail.getMsgId(), values);
        }

        ChatCategory chatCategory = new ChatCategory();
        chatCategory.setId(chatId);
        chatCategory.setJytId(fromJytId);
        chatCategory.setChannelCode(SessionTypeEnum.CHAT_ASSISTANT.getValue());
        chatCategory.setTagCode(tagCode);
        chatCategory.setAvatar(chatAvatar);
        chatCategory.setName(chatName);
        if(ChatTypeEnum.GROUP.getValue() == chatType){
            chatCategory.setTopTime(null != groupInfo ? groupInfo.getTopTime() : 0L);
        }
        // Image, voice and file messages show a fixed placeholder in the category preview instead
        // of a path or id.
        String content = msgDetail.getContent();
        if(MsgType.IMAGE.getValue() == msgType){
            content = "[图片]";
        }else if(MsgType.VOICE.getValue() == msgType){
            content = "[语音]";
        }else if(MsgType.FILE.getValue() == msgType){
            content = "[文件]";
        }
        chatCategory.setContent(content);
        chatCategory.setTime(msgDetail.getReceiveTime());
        chatCategory.setSendStatus(msgDetail.getSendStatus());

        if(!categoryDao.add(fromJytId, chatCategory)){
            ContentValues values = new ContentValues();
            values.put("avatar", chatAvatar);
            values.put("title", chatName);
            values.put("content", content);
            values.put("creation_time", chatCategory.getTime());
            values.put("send_status", chatCategory.getSendStatus());
            if(ChatTypeEnum.GROUP.getValue() == chatType){
                values.put("top_time", chatCategory.getTopTime());
            }
            categoryDao.modifyCategory(fromJytId, chatId, tagCode, values);
        }

        sendBroadcast(new Intent("com.velvotro.landingchat_category_refresh"));

        // Posted through handler, so the redraw and scroll also run there when sendMessage is
        // reached from a posted album job.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
                scrollToBottom();
            }
        });

        //异步消息发送准备
        Intent intent = new Intent();
        intent.putExtra("msgDetail", msgDetail);
        intent.putExtra("contentMsg", contentMsg);
        intent.putExtra("chatId", chatId);
        intent.putExtra("tagCode", tagCode);
        intent.putExtra("chatType", chatType);

        ChatJobIntentService.enqueueWork(this, intent);
    }

    private void sendFailed(String msgId) {
        LogUtils.debug(TAG, "消息发送失败");
        updateAdapter(msgId, 2, null);
    }

    private void sendSuccess(String msgId, JSONObject data) {
        LogUtils.debug(TAG, "发送消息成功");
        updateAdapter(msgId, 0, data);
    }

    /**
     * Applies a send result to the matching row: status 0 is success and 2 is failure. The time
     * comes from the sendTime field and falls back to now when that is 0 or data is null. On
     * success the message id becomes the msgId read from data. Only the first match is updated,
     * and the redraw runs 50 ms later.
     */
    private void updateAdapter(String msgId, int sendStatus, JSONObject data) {
        if(Validators.isEmpty(msgId)){
            return;
        }

        long receiveTime = null == data ? 0L : data.getLongValue("sendTime");
        if(receiveTime == 0L){
            receiveTime = System.currentTimeMillis();
        }

        String newMsgId = null == data ? "" : JsonEntityUtils.getNotNullString(data, "msgId");

        for (MsgDetail msgDetail : msgDetailList) {
            if(msgDetail == null){
                continue;
            }

            if(msgId.equals(msgDetail.getMsgId())){
                if(sendStatus == 0){
                    msgDetail.setMsgId(newMsgId);
                }
                msgDetail.setReceiveTime(receiveTime);
                msgDetail.setSendStatus(sendStatus);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                }, 50);
                break;
            }
        }
    }

    /**
     * Builds the JSON stored with the message and queued with it. It holds the logo URL (the
     * account avatar for single chats, the group icon plus groupId for groups), the type, a
     * type-specific payload and a title. The title is the preview text, prefixed with fromName and
     * a colon in group chats, so a group voice message gets fromName, a colon and the voice
     * placeholder.
     */
    private String setExtJson(MsgDetail msgDetail, String fromName) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        if(ChatTypeEnum.SINGLE.getValue() == chatType){
            jsonObject.put("logoUrl", fromAvatar);
        }else{
            jsonObject.put("groupId", chatId);
            jsonObject.put("logoUrl", chatAvatar);
        }

        int msgType = msgDetail.getMsgType();

        String tip = msgDetail.getContent();
        jsonObject.put("msgType", msgType);
        if(MsgType.TEXT.getValue() == msgType){
            jsonObject.put("msgText", msgDetail.getContent());
        }else if(MsgType.IMAGE.getValue() == msgType){
            jsonObject.put("pic", msgDetail.getContent());
            jsonObject.put("picTips", msgDetail.getPicTip());
            tip = "[图片]";
        }else if(MsgType.VOICE.getValue() == msgType){
            jsonObject.put("sound", msgDetail.getContent());
            jsonObject.put("duration", msgDetail.getDuration() / 1000);
            tip = "[语音]";
        }else if(MsgType.FILE.getValue() == msgType){
            jsonObject.put("fileUrl", msgDetail.getContent());
            jsonObject.put("fileName", msgDetail.getFileName());
            jsonObject.put("fileType", msgDetail.getFileType());
            jsonObject.put("fileSize", msgDetail.getFileSize());
            tip = "[文件]";
        }else{
            jsonObject.put("msgText", msgDetail.getContent());//其他类型按文本发送
        }

        jsonObject.put("title", (chatType == ChatTypeEnum.GROUP.getValue() ? fromName+":" : "") + tip);

        return jsonObject.toJSONString();
    }

    /**
     * Selects the last message index; an empty list is left as it is.
     */
    private void scrollToBottom() {
        if(!Validators.isEmpty(msgDetailList)){
            listView.setSelection(msgDetailList.size() - 1);
        }
    }

    /**
     * Asks for transient focus on the music stream only when focus is not already held. A refusal
     * is logged, and playVoice2 plays the clip anyway.
     */
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // 设置音频中断, 其他播放软件暂停
            int result = mAudioManager.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    /**
     * Releases focus only if this screen holds it, so calls from the completion, error and stop
     * paths can repeat safely.
     */
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus) {
            // 音频播放停止, 恢复其他播放软件
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * Only tracks whether focus is held; it never pauses or resumes the player itself.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        mAudioFocus = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                        mAudioFocus = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                        mAudioFocus = false;
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        mAudioFocus = true;
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                        mAudioFocus = true;
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                        mAudioFocus = true;
                        break;
                    default:
                        LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    }
                }
            };
}
