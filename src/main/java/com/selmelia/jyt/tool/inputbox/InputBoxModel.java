/*
 * Drives a chat-style input bar built from views found inside a given layout. It switches the bar
 * between typing and hold-to-talk modes, toggles a face panel and an attachment grid, and moves
 * the emoticon button beside whichever of the add or send buttons is showing. It forwards text,
 * send, voice and permission events to caller-supplied listeners. Each constructor looks up the
 * views once, then initButton picks one of five setup routines from inputType; only the long
 * constructor, which fixes the type to chat, builds a voice recorder. Much of the state lives on
 * the views: the emoticon button's tag says whether its next tap opens the panel, and the send
 * button's tag says whether the next non-empty edit re-places it.
 */
package com.selmelia.jyt.tool.inputbox;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.adapter.WeixinImageAdapter;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.resource.ImagesResource;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.ImageContextUtils;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.view.EmotionEditText;
import com.selmelia.jyt.tool.voice.VoiceRecorderModel;

/**
 * 封装InputBox操作的类
 */
public class InputBoxModel {
    /**
     * Values for inputType: initButton maps 1 to the chat setup, 2 to class circle, 3 to learning
     * circle, 4 to circle and 5 to team. Any other value leaves every view without listeners from
     * this class.
     */
    public static final int CHAT_TYPE = 1;
    public static final int CLASSCIRCLE_TYPE = 2;
    public static final int LEARNINGCIRCLE_TYPE = 3;
    public static final int CIRCLE_TYPE = 4;
    public static final int TEAM_TYPE = 5;
    /**
     * Optional callbacks. Every handler reads these fields when it fires and skips null ones, so a
     * listener set through a setter after construction still takes effect on the next event.
     */
    private OnHideLatestPhotoListener onHideLatestPhotoListener;
    private OnLatestPhotoListener onLatestPhotoListener;
    private OnContentClickListener onContentClickListener;
    private OnVoiceRecorderSuccessListener voiceRecorderSuccessListener;
    private OnVoiceRecorderStartListener voiceRecorderStartListener;
    private OnSendBtnClickListener onSendBtnClickListener;
    private OnHideAtBtnListener onHideAtBtnListener;
    private OnVoicePermissionListener onVoicePermissionListener;
    private OnCameraPermissionListener onCameraPermissionListener;
    /**
     * Key removed through the notice store when the chat text becomes empty; null or empty skips
     * the removal.
     */
    private String dbKey;
    /**
     * Starts false, so the chat layout built inside the constructor is the no-upload one until
     * setUploadEnable runs.
     */
    private boolean uploadEnable;
    /**
     * Created only by the long constructor; stays null for boxes built with the short one.
     */
    private VoiceRecorderModel voiceRecorderModel;

    private Button toTextBtn;
    private Button toVoiceBtn;
    private Button pressSpeakBtn;
    private EmotionEditText content;
    private Button emoticonBtn;
    private Button addBtn;
    private Button sendBtn;
    private View weixinTool;
    private GridView weixinToolGridView;
    private RelativeLayout faceLayout;

    /**
     * Pixel sizes filled by initResource before any layout params are built; dp75 holds the 7.5
     * value, not 75.
     */
    private int dp10;
    private int dp40;
    private int dp75;
    private int dp12;
    /**
     * Labels for the attachment grid. Their order fixes the positions the item handler switches
     * on: 0 takes a photo, 1 opens the album and 2 picks a file.
     */
    private String[] names = new String[] { "拍照", "照片", "文件" };

    private Context context;
    private int inputType;
    private OnTextChangedListener onTextChangedListener;
    private BeforeTextChangedListener beforeTextChangedListener;
    private AfterTextChangedListener afterTextChangedListener;
    private RelativeLayout rootLayout;
    private InputFaceRelativeLayout inputBoxLayout;
    private MediaPlayer mediaPlayer;
    private String curJytId;
    /**
     * Set on the first tap of the camera item and never cleared here, so the camera-permission
     * callback is asked at most once per instance.
     */
    private boolean isCameraClick = false;
    /**
     * Holds the Result of the last camera request made by takePhoto.
     */
    private Result<Uri> result;
    /**
     * Kept so that a re-run of initChatInput can remove the previous watcher before adding a new
     * one.
     */
    private TextWatcher chatTextWatcher;

    /**
     * Builds a box of any type without a voice recorder, so the hold-to-talk button gets no
     * recorder wiring and voiceRecorderModel stays null; setInterruptRecord needs the other
     * constructor.
     */
    public InputBoxModel(Context context, String curJytId, int inputType, RelativeLayout rootLayout,
            InputFaceRelativeLayout inputBoxLayout, OnSendBtnClickListener onSendBtnClickListener) {
        this.curJytId = curJytId;
        this.inputType = inputType;
        this.context = context;
        this.rootLayout = rootLayout;
        this.inputBoxLayout = inputBoxLayout;
        this.onSendBtnClickListener = onSendBtnClickListener;
        // Order matters: the pixel sizes must exist before initButton builds layout params, and
        // the views must be found before any listener is attached to them.
        initResource();
        initView();
        initButton();
    }

    /**
     * Chat-only constructor: inputType is forced to CHAT_TYPE, each callback is stored, and
     * mediaPlayer is only handed on to the recorder.
     */
    public InputBoxModel(Context context, String curJytId, MediaPlayer mediaPlayer, RelativeLayout rootLayout, InputFaceRelativeLayout inputBoxLayout,
                         OnContentClickListener onContentClickListener, OnSendBtnClickListener onSendBtnClickListener,
                         OnVoiceRecorderSuccessListener voiceRecorderSuccessListener, OnVoiceRecorderStartListener voiceRecorderStartListener,
                         OnLatestPhotoListener onLatestPhotoListener, OnHideLatestPhotoListener onHideLatestPhotoListener, OnHideAtBtnListener onHideAtBtnListener,
                         OnVoicePermissionListener onVoicePermissionListener, OnCameraPermissionListener onCameraPermissionListener) {
        this.curJytId = curJytId;
        this.inputType = CHAT_TYPE;
        this.context = context;
        this.rootLayout = rootLayout;
        this.inputBoxLayout = inputBoxLayout;
        this.mediaPlayer = mediaPlayer;

        this.onContentClickListener = onContentClickListener;
        this.onSendBtnClickListener = onSendBtnClickListener;
        this.voiceRecorderSuccessListener = voiceRecorderSuccessListener;
        this.voiceRecorderStartListener = voiceRecorderStartListener;
        this.onLatestPhotoListener = onLatestPhotoListener;
        this.onHideLatestPhotoListener = onHideLatestPhotoListener;
        this.onHideAtBtnListener = onHideAtBtnListener;
        this.onVoicePermissionListener = onVoicePermissionListener;
        this.onCameraPermissionListener = onCameraPermissionListener;
        initResource();
        initView();
        // The recorder is built after initView because it needs pressSpeakBtn, and before the chat
        // controls are wired.
        initVoiceRecorderModel();
        initButton();
    }

    /**
     * Only read by the chat text watcher when the text becomes empty.
     */
    public void setDbKey(String dbKey) {
        this.dbKey = dbKey;
    }

    /**
     * Calls initChatInput directly rather than initButton, so the chat layout and listeners are
     * rebuilt whatever inputType holds. Each click listener is replaced rather than added, and the
     * text watcher is swapped, not stacked.
     */
    public void setUploadEnable(boolean uploadEnable) {
        this.uploadEnable = uploadEnable;
        initChatInput();
    }

    private void initResource() {
        // Each result is cast to int, so a fractional pixel value is truncated; for example, 22.5
        // would be stored as 22.
        dp75 = (int) DisplayUtils.getPxByDp(context, 7.5F);
        dp10 = (int) DisplayUtils.getPxByDp(context, 10.0F);
        dp12 = (int) DisplayUtils.getPxByDp(context, 12.0F);
        dp40 = (int) DisplayUtils.getPxByDp(context, 40.0F);
    }

    private void initView() {
        // The casts assume each id maps to a view of that type; a mismatch throws
        // ClassCastException, and a missing id leaves the field null for later calls.
        toTextBtn = (Button) inputBoxLayout.findViewById(R.id.toTextBtn);
        toVoiceBtn = (Button) inputBoxLayout.findViewById(R.id.toVoiceBtn);
        pressSpeakBtn = (Button) inputBoxLayout.findViewById(R.id.pressSpeakBtn);
        content = (EmotionEditText) inputBoxLayout.findViewById(R.id.content);
        emoticonBtn = (Button) inputBoxLayout.findViewById(R.id.emoticonBtn);
        addBtn = (Button) inputBoxLayout.findViewById(R.id.addBtn);
        sendBtn = (Button) inputBoxLayout.findViewById(R.id.sendBtn);
        weixinTool = inputBoxLayout.findViewById(R.id.weixinTool);
        weixinToolGridView = (GridView) inputBoxLayout.findViewById(R.id.weixinToolGridView);
        faceLayout = (RelativeLayout) inputBoxLayout.findViewById(R.id.faceLayout);
    }

    private void initVoiceRecorderModel() {
        pressSpeakBtn.setText("按住    说话");
        voiceRecorderModel = new VoiceRecorderModel(context, rootLayout, pressSpeakBtn, 90);
        // The recorder's permission request and finished recording are relayed to the caller's
        // listeners; each relay checks for null at call time, so a late or absent listener is
        // simply skipped.
        voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnPermissionListener() {
            @Override
            public void checkPermission() {
                        if (!isListenerNull(onVoicePermissionListener)) {
                            onVoicePermissionListener.onCheckPermission();
                        }
            }
        }, new VoiceRecorderModel.OnRecordFinishedListener() {
            @Override
            public void onSuccess(String filePath, long voiceLength, String remainTime) {
                        if (!isListenerNull(voiceRecorderSuccessListener)) {
                            voiceRecorderSuccessListener.onVoiceRecorderSuccess(filePath, voiceLength, remainTime);
                        }
            }
        });

        // Recording start is relayed the same way, with its own null check.
        voiceRecorderModel.setOnRecordStartListener(new VoiceRecorderModel.OnRecordStartListener() {

            @Override public void onStart() {
                if (!isListenerNull(voiceRecorderStartListener)) {
                    voiceRecorderStartListener.OnVoiceRecorderStart();
                }
            }
        });
    }

    private void initButton() {
        // CIRCLE_TYPE and LEARNINGCIRCLE_TYPE end in the same setup, because initCircleInput only
        // delegates.
        switch (inputType) {// 输入框初始化
            case CHAT_TYPE:
                initChatInput();
                break;
            case CIRCLE_TYPE:
                initCircleInput();
                break;
            case CLASSCIRCLE_TYPE:
                initClsssCircleInput();
                break;
            case LEARNINGCIRCLE_TYPE:
                initLearningCircleInput();
                break;
            case TEAM_TYPE:
                initTeamInput();
                break;
            default:
                break;
        }
    }

    /**
     * Returns fresh params on each call because RelativeLayout rules accumulate on one object;
     * reusing it would keep an old LEFT_OF next to a new one or next to ALIGN_PARENT_RIGHT.
     * Callers add the single anchor rule they need.
     */
    private RelativeLayout.LayoutParams newEmoticonParams() {
        RelativeLayout.LayoutParams hideBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        hideBtnParams.setMargins(0, dp12, dp10, dp12);
        hideBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return hideBtnParams;
    }

    /**
     * Stretches the hold-to-talk button from the right of toTextBtn to the left of emoticonBtn,
     * dp40 tall, with dp10 side margins and dp75 top and bottom margins.
     */
    private RelativeLayout.LayoutParams newSpeakParams() {
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp40);
        relparams.setMargins(dp10, dp75, dp10, dp75);
        relparams.addRule(RelativeLayout.CENTER_VERTICAL);
        relparams.addRule(RelativeLayout.LEFT_OF, R.id.emoticonBtn);
        relparams.addRule(RelativeLayout.RIGHT_OF, R.id.toTextBtn);
        return relparams;
    }

    // 初始化私信界面输入框
    private void initChatInput() {
        // Initial placement: with upload, the emoticon sits left of addBtn when the text is empty
        // and left of sendBtn otherwise. A box that already holds text therefore shows send at
        // once.
        RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
        if (!uploadEnable) {
            addBtn.setVisibility(View.GONE);
            toTextBtn.setVisibility(View.GONE);
            toVoiceBtn.setVisibility(View.GONE);
            // Without upload there is no addBtn or sendBtn slot to sit beside.
            emoticonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        else {
            toVoiceBtn.setVisibility(View.VISIBLE);
            toTextBtn.setVisibility(View.INVISIBLE);
            if (Validators.isEmpty(content.getEditableText().toString())) {
                addBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);
                emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.addBtn);
            } else {
                addBtn.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
            }
        }
        emoticonBtn.setLayoutParams(emoticonParams);
        // Removing the previous watcher first keeps repeated setUploadEnable calls from adding one
        // more watcher each time. On the first run the field is still null.
        content.removeTextChangedListener(chatTextWatcher);
        content.addTextChangedListener(chatTextWatcher = new TextWatcher() {
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(beforeTextChangedListener != null) {
                    beforeTextChangedListener.beforeTextChanged(charSequence, i, i1, i2);
                }
                // A count of zero means the edit inserts without replacing anything, as when
                // typing a character. It arms the send tag so that afterTextChanged re-places the
                // send button; a one-character delete has count 1 and leaves the tag alone.
                if (i1 == 0) {
                    sendBtn.setTag(true);
                }
            }

            @Override public void afterTextChanged(Editable editable) {
                if(afterTextChangedListener != null) {
                    afterTextChangedListener.afterTextChanged(editable);
                }

                RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
                // Empty text: send is hidden, INVISIBLE when addBtn takes over the slot and GONE
                // otherwise. The tag is armed for the next text, and the emoticon returns beside
                // addBtn or to the right edge.
                if (editable.length() == 0) {// 输入框为空时
                    if (!TextUtils.isEmpty(dbKey) && context instanceof BaseActivity) {
                        ((BaseActivity) context).getNoticeDB(curJytId).removeKey(dbKey);
                    }
                    if (uploadEnable) {
                        sendBtn.setVisibility(View.INVISIBLE);
                    } else {
                        sendBtn.setVisibility(View.GONE);
                    }
                    sendBtn.setTag(true);

                    if (uploadEnable) {
                        addBtn.setVisibility(View.VISIBLE);
                        emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.addBtn);
                    } else {
                        emoticonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    }
                    emoticonBtn.setLayoutParams(emoticonParams);
                } else {
                    // Non-empty text relays out only when the tag is armed. Trace: typing "a" into
                    // an empty box arms the tag in beforeTextChanged, then this branch shows send
                    // and disarms it. Deleting "b" from "ab" carries count 1, so nothing changes
                    // here.
                    if(sendBtn.getTag() != null && (boolean) sendBtn.getTag()) {
                        if (uploadEnable) {
                            addBtn.setVisibility(View.INVISIBLE);
                        }
                        sendBtn.setVisibility(View.VISIBLE);
                        sendBtn.setTag(false);
                        emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                        emoticonBtn.setLayoutParams(emoticonParams);
                    }
                }
            }
        });

        // A content tap in chat relays to the content callback and then the at-button callback; it
        // does not request the keyboard itself.
        content.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(!isListenerNull(onContentClickListener)) {
                    onContentClickListener.OnContentClick();
                }
                if(!isListenerNull(onHideAtBtnListener)) {
                    onHideAtBtnListener.onHideAtBtn();
                }
            }
        });

        // Switches to typing mode: it closes the attachment area, focuses the text and asks for
        // the keyboard. Send replaces add only when text exists, with the cursor moved to the end;
        // with empty text, add and send keep whatever visibility they had.
        toTextBtn.setOnClickListener(new NoDoubleClickListener() {
                        @Override public void onNoDoubleClick(View view) {
                            if (onHideLatestPhotoListener != null) {
                                onHideLatestPhotoListener.onHideLatestPhoto();
                            }

                            toTextBtn.setVisibility(View.INVISIBLE);
                            toVoiceBtn.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);
                            String contentStr = content.getEditableText().toString();
                            if(contentStr.length() > 0) {
                                addBtn.setVisibility(View.INVISIBLE);
                                sendBtn.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
                                emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                                emoticonBtn.setLayoutParams(emoticonParams);
                                content.setSelection(contentStr.length());
                            }
                            pressSpeakBtn.setVisibility(View.INVISIBLE);
                            emoticonBtn.setVisibility(View.VISIBLE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                            hidenWeixinTool();
                            content.requestFocus();
                            showSoftInput(true);
                        }
                    });

        toVoiceBtn.setOnClickListener(new NoDoubleClickListener() {
                        @Override public void onNoDoubleClick(View view) {
                            if (onHideLatestPhotoListener != null) {
                                onHideLatestPhotoListener.onHideLatestPhoto();
                            }

                            // Without upload, voice mode is not entered, but the latest-photo
                            // callback above has already run.
                            if(!uploadEnable) {
                                ToastUtils.displayTextLong(context, "敬请期待~");
                                return;
                            }
                            // Voice mode hides the text field and uses addBtn as the right-hand
                            // control. The emoticon anchors to addBtn and its tag resets to true,
                            // so the next tap opens the panel.
                            toVoiceBtn.setVisibility(View.INVISIBLE);
                            toTextBtn.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams speakParams = newSpeakParams();
                            pressSpeakBtn.setLayoutParams(speakParams);
                            pressSpeakBtn.setVisibility(View.VISIBLE);
                            content.setVisibility(View.INVISIBLE);
                            // GONE rather than INVISIBLE, so the hidden send button takes no room
                            // while the speak button is shown.
                            sendBtn.setVisibility(View.GONE);
                            addBtn.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
                            emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.addBtn);
                            emoticonBtn.setLayoutParams(emoticonParams);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                            emoticonBtn.setVisibility(View.VISIBLE);
                            hidenWeixinTool();
                            showSoftInput(false);
                        }
                    });

        sendBtn.setOnClickListener(new NoDoubleClickListener() {
                        @Override public void onNoDoubleClick(View view) {
                            if (!isListenerNull(onSendBtnClickListener)) {
                                onSendBtnClickListener.OnSendBtnClick();
                            }
                        }
                    });
        // Tag true means the next emoticon tap opens the face panel; false means the panel is open
        // and the tap returns to typing. The Boolean cast in the handler needs this value set
        // before the first click.
        emoticonBtn.setTag(true);
        this.emoticonBtn.setOnClickListener(new NoDoubleClickListener() {
                        @Override public void onNoDoubleClick(View view) {
                            if (onHideLatestPhotoListener != null) {
                                onHideLatestPhotoListener.onHideLatestPhoto();
                            }

                            // The keyboard is asked to hide first. The panel switch is then posted
                            // on a Handler for the calling thread and runs 100 ms later; because
                            // the tag flips only inside that runnable, a second tap within that
                            // time still reads true and posts again.
                            showSoftInput(false);
                            if ((Boolean) emoticonBtn.getTag()) {
                                new Handler().postDelayed(new Runnable() {
                                            @Override public void run() {
                                                emoticonBtn.setTag(false);
                                                emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_text);
                                                showWeixinTool();
                                                weixinToolGridView.setVisibility(View.GONE);
                                                faceLayout.setVisibility(View.VISIBLE);
                                                // With upload, opening the panel also leaves voice
                                                // mode: toVoiceBtn shows and the speak button hides.
                                                if (uploadEnable) {
                                                    toTextBtn.setVisibility(View.INVISIBLE);
                                                    toVoiceBtn.setVisibility(View.VISIBLE);
                                                    pressSpeakBtn.setVisibility(View.INVISIBLE);
                                                }
                                                content.setVisibility(View.VISIBLE);
                                                content.requestFocus();
                                            }
                                        }, 100);
                        } else {
                            // Closing the panel goes through performClick on the text field, which
                            // routes the tap to the content click listener set above.
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                            content.performClick();
                        }
                    }
                        });

        addBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override public void onNoDoubleClick(View view) {
                    if(!uploadEnable) {
                        ToastUtils.displayTextLong(context, "敬请期待~");
                        return;
                    }
                    content.requestFocus();
                    showSoftInput(false);
                    showWeixinTool();
                    if (onLatestPhotoListener != null) {
                        onLatestPhotoListener.onLatestPhotoListener();
                    }
                    faceLayout.setVisibility(View.GONE);

                    // The attachment area has already been shown, the latest-photo callback run
                    // and the face panel hidden. A failed network or storage check therefore
                    // leaves the area open with the grid unchanged.
                    if (!ContextUtils.hasNetwork(context)) {
                        ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                        return;
                    }
                    if (!ContextUtils.hasSdCard()) {
                        ToastUtils.displayTextShort(context, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                        return;
                    }
                    // Only a passing check toggles the grid, so a second add tap with both checks
                    // passing hides it again.
                    if (weixinToolGridView.getVisibility() == View.GONE) {
                        weixinToolGridView.setVisibility(View.VISIBLE);
                    } else {
                        weixinToolGridView.setVisibility(View.GONE);
                    }
                    // The face panel was hidden above, so the emoticon returns to its
                    // open-the-panel state.
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                }
            });
        // Icons come from ImagesResource and labels from names; the item handler below switches on
        // positions 0 to 2.
        weixinToolGridView.setAdapter(new WeixinImageAdapter(context, ImagesResource.getWeiXinToolImages(), names));
        weixinToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Each item first needs read-storage permission. Without it, a toast is
                        // shown and nothing else happens for that tap.
                        if(!PermissionManager.checkPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ToastUtils.displayTextShort(context, "没有文件读写权限，无法正常使用拍照");
                            break;
                        }
                        // Camera trace: a first tap without camera permission calls onCheckCamera,
                        // if set, and sets isCameraClick. A later tap still without permission
                        // skips the callback and shows a toast. Once permission exists, any tap
                        // takes the photo; the flag is also set by a first tap that already has
                        // permission.
                        boolean hasCameraPermission = PermissionManager.checkPermission(context, android.Manifest.permission.CAMERA);
                        if(!isCameraClick && !hasCameraPermission) {
                            if (!isListenerNull(onCameraPermissionListener)) {
                                onCameraPermissionListener.onCheckCamera();
                            }
                            isCameraClick = true;
                            break;
                        }
                        if(!isCameraClick) {
                            isCameraClick = true;
                        }
                        if(!hasCameraPermission) {
                            ToastUtils.displayTextShort(context, "没有相机权限，无法正常使用拍照");
                            break;
                        }
                        // Reached only when both read-storage and camera permission are held.
                        takePhoto();
                        break;
                    case 1:
                        if(!PermissionManager.checkPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ToastUtils.displayTextShort(context, "没有文件读写权限，无法正常使用相册");
                            break;
                        }
                        // Album: the attachment area closes before the picker starts, and the cast
                        // requires the context to be an Activity.
                        weixinTool.setVisibility(View.GONE);
                        weixinToolGridView.setVisibility(View.GONE);
                        ImageContextUtils.getMediaStoreImageForMulti((Activity) context, 17, 9);
                        break;
                    case 2:
                        if(!PermissionManager.checkPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ToastUtils.displayTextShort(context, "没有文件读写权限，无法正常选择文件");
                            break;
                        }
                        // chooseFile closes the attachment area itself before starting the picker.
                        chooseFile();
                        break;
                    default:
                        break;
                }
            }
        });

        // Returning false leaves the touch unconsumed, so item clicks still reach the grid; any
        // touch on it also triggers the hide-latest-photo callback.
        weixinToolGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(onHideLatestPhotoListener != null) {
                    onHideLatestPhotoListener.onHideLatestPhoto();
                }
                return false;
            }
        });
    }

    /**
     * Public, so it can run without the grid's permission checks. It closes the attachment area
     * first, and the cast needs an Activity.
     */
    public void takePhoto() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.GONE);

        // The returned Result is kept in the field. Its value's string form is written through
        // getNoticeDB(curJytId).setPhotoUrl only when the context is a BaseActivity.
        result = ImageContextUtils.getImageFromCamera((Activity) context, 18);

        if(context instanceof BaseActivity) {
            ((BaseActivity) context).getNoticeDB(curJytId).setPhotoUrl(result.getValue().toString());
        }
    }
    /**
     * Closes the attachment area and starts the local file picker; the context must be an
     * Activity.
     */
    public void chooseFile() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.GONE);

        FileUtils.chooseLocalFile((Activity) context, 21);
    }
    /**
     * Class-circle box: there is no add button, and send is shown beside the emoticon in typing
     * mode.
     */
    private void initClsssCircleInput() {
        emoticonBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
        emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        emoticonBtn.setLayoutParams(emoticonParams);

        toTextBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View view) {
                toTextBtn.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
                emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                emoticonBtn.setLayoutParams(emoticonParams);
                emoticonBtn.setVisibility(View.VISIBLE);
                pressSpeakBtn.setVisibility(View.INVISIBLE);
                toVoiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                content.requestFocus();
                showSoftInput(true);
            }
        });

        // Voice mode here hides send entirely, so the emoticon moves to the right edge; the
        // single-argument addRule sets that rule to true.
        toVoiceBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override public void onNoDoubleClick(View view) {
                        toVoiceBtn.setVisibility(View.INVISIBLE);
                        content.setVisibility(View.INVISIBLE);
                        if(faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                        }
                        sendBtn.setVisibility(View.GONE);
                        toTextBtn.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams speakParams = newSpeakParams();
                        pressSpeakBtn.setLayoutParams(speakParams);
                        pressSpeakBtn.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
                        emoticonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        emoticonBtn.setLayoutParams(emoticonParams);
                        emoticonBtn.setTag(true);
                        emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                        emoticonBtn.setVisibility(View.VISIBLE);
                        showSoftInput(false);
                    }
                });

        // Tapping the text closes an open face panel and resets the tag before asking for the
        // keyboard.
        content.setOnClickListener(new NoDoubleClickListener() {
                    @Override public void onNoDoubleClick(View view) {
                        if(faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                        }
                        showSoftInput(true);
                    }
                });

        emoticonBtn.setTag(true);
        this.emoticonBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override public void onNoDoubleClick(View view) {
                        // Opening the panel from voice mode first restores typing mode and the
                        // send button, then shows the panel. Unlike chat, the switch happens at
                        // once, without a posted delay.
                        boolean hide = (Boolean) emoticonBtn.getTag();
                        if (hide) {
                            if(pressSpeakBtn.getVisibility() == View.VISIBLE) { // 说话框出来时
                                toTextBtn.setVisibility(View.INVISIBLE);
                                RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
                                emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                                emoticonBtn.setLayoutParams(emoticonParams);
                                emoticonBtn.setVisibility(View.VISIBLE);
                                pressSpeakBtn.setVisibility(View.INVISIBLE);
                                toVoiceBtn.setVisibility(View.VISIBLE);
                                sendBtn.setVisibility(View.VISIBLE);
                            }
                            showSoftInput(false);
                            emoticonBtn.setTag(false);
                            emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_text);
                            showWeixinTool();
                            weixinToolGridView.setVisibility(View.GONE);
                            faceLayout.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);
                            content.requestFocus();
                        } else {
                            // Closing: performClick runs the content listener above, which asks
                            // for the keyboard; faceLayout is already GONE by then, so only its
                            // keyboard step acts.
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                            content.performClick();
                            content.requestFocus();
                        }
                    }
                });
        // Send relays to the caller in every box type; no text is passed along.
        sendBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View view) {
                if (!isListenerNull(onSendBtnClickListener)) {
                    onSendBtnClickListener.OnSendBtnClick();
                }
            }
        });
    }

    /**
     * Learning-circle box, also used for circle: typing only, with the voice controls out of use
     * and send always shown.
     */
    private void initLearningCircleInput() {
        toTextBtn.setVisibility(View.INVISIBLE);
        toVoiceBtn.setVisibility(View.GONE);
        emoticonBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.VISIBLE);

        // toTextBtn gets zero width, so views placed to its right start at its left edge and it
        // takes no room while invisible.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        toTextBtn.setLayoutParams(textParams);

        RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
        emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);

        content.setOnClickListener(new NoDoubleClickListener() {
                    @Override public void onNoDoubleClick(View view) {
                        if(faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                        }
                        showSoftInput(true);
                    }
                });

        emoticonBtn.setLayoutParams(emoticonParams);
        emoticonBtn.setTag(true);
        this.emoticonBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override public void onNoDoubleClick(View view) {
                        // The keyboard is hidden on both branches. Closing relies on the content
                        // click listener reached through performClick to show it again.
                        showSoftInput(false);
                        boolean hide = (Boolean) emoticonBtn.getTag();
                        if (hide) {
                            emoticonBtn.setTag(false);
                            emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_text);
                            showWeixinTool();
                            weixinToolGridView.setVisibility(View.GONE);
                            faceLayout.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);
                            content.requestFocus();
                        } else {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                            content.performClick();
                            content.requestFocus();
                        }
                    }
                });

        sendBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View view) {
                if (!isListenerNull(onSendBtnClickListener)) {
                    onSendBtnClickListener.OnSendBtnClick();
                }
            }
        });

    }

    /**
     * Team box: it matches the learning-circle setup, plus a focus listener and a direct keyboard
     * request when the panel closes.
     */
    private void initTeamInput() {
        toTextBtn.setVisibility(View.INVISIBLE);
        toVoiceBtn.setVisibility(View.GONE);
        emoticonBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        toTextBtn.setLayoutParams(textParams);

        RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
        emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        emoticonBtn.setLayoutParams(emoticonParams);
        emoticonBtn.setTag(true);

        // Runs on every focus change, gain or loss, because b is not read. Each call closes an
        // open face panel and asks for the keyboard.
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {
                if(faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                }
                showSoftInput(true);
            }
        });

        content.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View view) {
                if(faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                }
                showSoftInput(true);
            }
        });

        this.emoticonBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View view) {
                showSoftInput(false);

                boolean hide = (Boolean) emoticonBtn.getTag();
                if (hide) {
                    emoticonBtn.setTag(false);
                    emoticonBtn.setBackgroundResource(R.drawable.jyt_btn_chat_text);
                    showWeixinTool();
                    weixinToolGridView.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                    content.setVisibility(View.VISIBLE);
                    content.requestFocus();
                } else {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);
                    hidenWeixinTool();
                    content.performClick();
                    content.requestFocus();
                    showSoftInput(true);
                }
            }
        });

        sendBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View view) {
                if (!isListenerNull(onSendBtnClickListener)) {
                    onSendBtnClickListener.OnSendBtnClick();
                }
            }
        });
    }

    /**
     * Circle boxes get exactly the learning-circle setup.
     */
    private void initCircleInput() {
        initLearningCircleInput();
    }

    /**
     * Uses content both as the show target and for the window token. HIDE_NOT_ALWAYS lets a
     * keyboard that the user opened explicitly stay up.
     */
    private void showSoftInput(boolean show) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            inputManager.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputManager.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the whole attachment and face area; the grid and face panel keep their own visibility
     * inside it, which is why callers of showWeixinTool set them explicitly.
     */
    private void hidenWeixinTool() {
        weixinTool.setVisibility(View.GONE);
    }

    private void showWeixinTool() {
        weixinTool.setVisibility(View.VISIBLE);
    }

    /**
     * Text listeners are only forwarded by the chat watcher; other box types never call them.
     */
    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setBeforeTextChangedListener(BeforeTextChangedListener beforeTextChangedListener) {
        this.beforeTextChangedListener = beforeTextChangedListener;
    }

    public void setAfterTextChangedListener(AfterTextChangedListener afterTextChangedListener) {
        this.afterTextChangedListener = afterTextChangedListener;
    }

    /**
     * Needs the recorder, which exists only on boxes built with the chat constructor.
     */
    public void setInterruptRecord(boolean interrupt) {
        voiceRecorderModel.setInterrupt(interrupt);
    }

    /**
     * TextWatcher-onTextChanged
     */
    public interface OnTextChangedListener {
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2);
    }

    /**
     * TextWatcher-beforeTextChanged
     */
    public interface BeforeTextChangedListener {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2);
    }

    /**
     * TextWatcher-afterTextChanged
     */
    public interface AfterTextChangedListener {
        public void afterTextChanged(Editable editable);
    }

    /**
     *输入框-发送按钮
     */
    public interface OnSendBtnClickListener {
        /**
         * Fired by the send button in every box type, with no arguments.
         */
        public void OnSendBtnClick();
    }

    /**
     *输入框-点击
     */
    public interface OnContentClickListener {
        /**
         * Fired only by the chat setup's content tap, before the at-button callback.
         */
        public void OnContentClick();
    }

    /**
     *语音监听
     */
    public interface OnVoiceRecorderSuccessListener {
        /**
         * Receives the recorder's finished-recording values unchanged.
         */
        public void onVoiceRecorderSuccess(String filePath, long voiceLength, String remainTime);
    }

    /**
     *语音开始
     */
    public interface OnVoiceRecorderStartListener {
        public void OnVoiceRecorderStart();
    }

    /**
     *相册
     */
    public interface OnLatestPhotoListener {
        /**
         * Fired on each chat add tap with upload enabled, before the network and storage checks.
         */
        public void onLatestPhotoListener();
    }

    /**
     *隐藏相册
     */
    public interface OnHideLatestPhotoListener {
        /**
         * Fired by the chat toText, toVoice and emoticon taps and by any touch on the attachment
         * grid.
         */
        public void onHideLatestPhoto();
    }

    /**
     * 隐藏@按钮
     */
    public interface OnHideAtBtnListener {
        /**
         * Fired only by the chat content tap, after the content callback.
         */
        public void onHideAtBtn();
    }

    /**
     * 检视权限
     */
    public interface OnVoicePermissionListener {
        /**
         * Relayed from the recorder's permission request; only chat boxes have a recorder to send
         * it.
         */
        public void onCheckPermission();
    }

    /**
     * 开通相机权限
     */
    public interface OnCameraPermissionListener {
        /**
         * Fired at most once per instance, on the first camera tap without camera permission.
         */
        public void onCheckCamera();
    }

    public OnLatestPhotoListener getOnLatestPhotoListener() {
        return onLatestPhotoListener;
    }

    /**
     * Takes effect on the next event, because the handlers read the field when they fire.
     */
    public void setOnLatestPhotoListener(OnLatestPhotoListener onLatestPhotoListener) {
        this.onLatestPhotoListener = onLatestPhotoListener;
    }

    public OnHideLatestPhotoListener getOnHideLatestPhotoListener() {
        return onHideLatestPhotoListener;
    }

    public void setOnHideLatestPhotoListener(OnHideLatestPhotoListener onHideLatestPhotoListener) {
        this.onHideLatestPhotoListener = onHideLatestPhotoListener;
    }

    public OnHideAtBtnListener getOnHideAtBtnListener() {
        return onHideAtBtnListener;
    }

    public void setOnHideAtBtnListener(OnHideAtBtnListener onHideAtBtnListener) {
        this.onHideAtBtnListener = onHideAtBtnListener;
    }

    /**
     * Public reset of a class-circle box to typing mode with the face panel, grid and attachment
     * area closed. It only sets views and attaches no listeners.
     */
    public void initClassCircle() {
        emoticonBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);
        pressSpeakBtn.setVisibility(View.INVISIBLE);
        toVoiceBtn.setVisibility(View.VISIBLE);
        toTextBtn.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams emoticonParams = newEmoticonParams();
        emoticonParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        emoticonBtn.setLayoutParams(emoticonParams);
        emoticonBtn.setTag(true);
        emoticonBtn.setBackgroundResource(R.mipmap.jyt_icon_wdcc_expression_ino);

        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
    }

    /**
     * Plain null test used before each callback relay.
     */
    private boolean isListenerNull(Object listener) {
        if(listener == null) {
            return true;
        }
        return false;
    }
}
