/*
 * Runs a hold-to-talk voice button. The button's touch listener starts recording on press, shows
 * cancel or speaking state as the finger slides up or back, and on release either deletes the clip
 * or reports it to the finished listener. A CountDownTimer of maxTimeLength seconds forces a stop
 * and reports the clip when the limit is reached. A Handler polls the recorder's amplitude every
 * POLL_INTERVAL ms to redraw the speaking overlay. The flags isInterrupt, isRecordEnd and
 * isVoiceForceStop are shared by the listener, the timer and the public methods to decide which
 * touch events act; initVoiceButton must be called before the button responds.
 */
package com.velvotro.landing.voice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.ToastUtils;

/**
 * 语音录制
 */
public class VoiceRecorderModel {
    private String TAG = VoiceRecorderModel.class.getSimpleName();

    /**
     * 默认最大录音时长（秒）
     */
    private static int RECORD_MAX_TIME_LENGTH = 60;
    /**
     * 取消录音的上滑距离
     */
    private static int UP_SLIDE_SPACE = 100;

    private final RelativeLayout topParentLayout;
    private final Button voiceButton;
    private Context context;

    private VoiceRecorder voiceRecorder;
    private CountDownTimer recordTimer;

    /**
     * Holds two different things: the wall-clock start time in ms while recording (set in
     * startRecord), then the clip duration in ms once recordEnd or recordTimeOut reads the file;
     * interruptRecord sets it to 0.
     */
    private long recordTimeLength = 0;
    /**
     * Replaced in the constructor by the button's trimmed text; recordTimeOut and interruptRecord
     * restore the button to this value.
     */
    private String beforeText = "按住    说话";
    /**
     * Limit in seconds; the constructor overwrites this default with its argument.
     */
    private int maxTimeLength = RECORD_MAX_TIME_LENGTH;

    /**
     *是否被打断
     */
    private boolean isInterrupt = false;
    /**
     * 本次录音是否结束
     */
    private boolean isRecordEnd = true;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the model, so the
     * polling, the 50 ms UI updates and the finish callbacks all run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every POLL_INTERVAL ms, so polling continues until stopRecord removes it from
     * the handler.
     */
    private Runnable pollTask = new Runnable() {
        public void run() {
            // 轮询录音音量
            float amp = voiceRecorder.getAmplitude();
            updateAmplitude(amp);
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };
    private static final int POLL_INTERVAL = 300;
    /**
     * Overlay added to topParentLayout in initSpeakingLayout; it shows progress, speaking, cancel,
     * error and success states for each recording.
     */
    private SpeakingRelativeLayout speakingLayout;
    /**
     * 录音是否因超时被强制停止
     */
    private boolean isVoiceForceStop;

    /**
     * topParentLayout and context must be non-null, because the overlay is added and the audio
     * service is fetched here; voiceButton may be null at this point only for reading the initial
     * text.
     */
    public VoiceRecorderModel(Context context, RelativeLayout topParentLayout, Button voiceButton, int maxTimeLength) {

        this.context = context;
        this.topParentLayout = topParentLayout;
        this.voiceButton = voiceButton;
        this.maxTimeLength = maxTimeLength;
        if (voiceButton != null) {
            beforeText = voiceButton.getText().toString().trim();
        }
        // The timer runs maxTimeLength * 1000 ms with an unused tick, so only onFinish matters;
        // for 60 s it fires 60000 ms after startRecord restarts it.
        recordTimer = new CountDownTimer(maxTimeLength * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Set before the stop so that the later ACTION_UP or ACTION_CANCEL of the same
                // press only clears the flag instead of ending and reporting the clip a second
                // time.
                isVoiceForceStop = true;
                recordTimeOut();
                ToastUtils.displayTextShort(VoiceRecorderModel.this.context, "亲，录音时长最多" + maxTimeLength + "秒哦");
            }
        };
        initSpeakingLayout();
        voiceRecorder = new VoiceRecorder();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Installs the touch listener; until this runs, presses on the button do nothing here.
     * mediaPlayer may be null, and any clip it is playing is stopped when a new recording starts.
     */
    public void initVoiceButton(MediaPlayer mediaPlayer, OnRecordFinishedListener onRecordFinishedListener) {
        this.mediaPlayer = mediaPlayer;
        this.onRecordFinishedListener = onRecordFinishedListener;
        voiceButton.setOnTouchListener(VOICE_BUTTON_TOUCH);
    }

    public void setOnRecordStartListener(OnRecordStartListener onRecordStartListener) {
        this.onRecordStartListener = onRecordStartListener;
    }

    private MediaPlayer mediaPlayer;
    private OnRecordFinishedListener onRecordFinishedListener;
    private OnRecordStartListener onRecordStartListener;
    /**
     * Public Response. When press the sound button , it will call method.
     * 点击麦克风按住时的响应方法
     */
    private View.OnTouchListener VOICE_BUTTON_TOUCH = new View.OnTouchListener() {

        // Button text captured at press time and put back by recordEnd.
        private String voiceButtonText;
        // True while the overlay shows the cancel state, so the log and the overlay switch only
        // when the finger crosses the threshold, not on every move.
        private boolean isCancel;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.isNetworkAvailable(v.getContext())) {
                ToastUtils.displayTextShort(v.getContext(), "请先连接Wifi或蜂窝网络");
                // Nothing records on this press; its moves and release are ignored as after a
                // forced stop, so no earlier clip is ended or sent again.
                isVoiceForceStop = true;
                return true;
            } else if (!ContextUtils.hasSdCard()) {
                ToastUtils.displayTextShort(v.getContext(), "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                return true;
            } else {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A press is ignored while interrupted or during the 50 ms after recordEnd,
                    // before its delayed task sets isRecordEnd back to true.
                    if (isInterrupt || !isRecordEnd) {
                        return false;
                    }

                    requestAudioFocus();

                    isVoiceForceStop = false;

                    // Saved before the text is changed, so release restores whatever label was
                    // showing.
                    voiceButtonText = voiceButton.getText().toString();
                    voiceButton.setText("松开    结束");
                    LogUtils.debug(TAG, "准备录音");

                    speakingLayout.showProgress();

                    // Stops and resets any playing clip so its sound does not continue while
                    // recording.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    startRecord();
                    if (onRecordStartListener != null) {
                        onRecordStartListener.onStart();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {


                    // Once the timer or the timeout check below has forced a stop, later moves of
                    // the same press are ignored.
                    if (isInterrupt || isVoiceForceStop || !isRecordEnd) {
                        return false;
                    }

                    // getY is relative to the button's top edge and is negative above it, so
                    // eventUp is the distance above the button; for example getY of -150 gives
                    // 150, which is more than UP_SLIDE_SPACE (100) and shows the cancel state.
                    int eventUp = (int) (0 - event.getY());

                    if (eventUp > UP_SLIDE_SPACE) {
                        if (!isCancel) {
                            isCancel = true;
                            LogUtils.debug(TAG, "取消录音");
                            if (!isVoiceForceStop) {
                                speakingLayout.showCancelSpeaking();
                            }
                        }

                    } else {
                        if (isCancel) {
                            isCancel = false;
                            LogUtils.debug(TAG, "正常录音");
                            speakingLayout.showSpeaking();
                        }
                    }

                    long currentTime = System.currentTimeMillis();
                    LogUtils.debug(TAG, "当前录音时间:" + (currentTime - recordTimeLength));
                    // Second length check, made on move events and independent of the timer, with
                    // recordTimeLength still the start time; it is skipped when that field is 0.
                    // With a 60 s limit, 61500 ms elapsed gives 61 > 60 and ends the clip, while
                    // 60999 ms gives 60 and does not.
                    if (recordTimeLength > 0 && (currentTime - recordTimeLength) / 1000 > maxTimeLength) {
                        if (!isVoiceForceStop) {
                            isVoiceForceStop = true;
                            recordEnd(event);
                            ToastUtils.displayTextShort(VoiceRecorderModel.this.context,
                                    "亲，录音时长最多" + maxTimeLength + "秒哦");
                        }
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (isInterrupt || !isRecordEnd) {
                        return false;
                    }

                    LogUtils.debug(TAG, "MotionEvent.ACTION_UP;isVoiceForceStop:" + isVoiceForceStop);
                    // After a forced stop the clip has already been handled, so release only
                    // clears the flag for the next press.
                    if (isVoiceForceStop) {
                        isVoiceForceStop = false;
                    } else {
                        recordEnd(event);
                    }


                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (isInterrupt || !isRecordEnd) {
                        return false;
                    }

                    LogUtils.debug(TAG, "MotionEvent.ACTION_CANCEL;isVoiceForceStop:" + isVoiceForceStop);
                    if (isVoiceForceStop) {
                        isVoiceForceStop = false;
                    } else {
                        recordEnd(event);
                    }

                }
            }
            return false;
        }

        /**
         * 录音结束
         */
        private void recordEnd(MotionEvent event) {

            // Blocks new presses and further events until the delayed task below sets the flag
            // back to true.
            isRecordEnd = false;

            abandonAudioFocus();
            if (recordTimer != null) {
                recordTimer.cancel();
            }
            voiceButton.setText(voiceButtonText);

            boolean success = true;

            // Uses the same above-the-button distance as the move handler, so releasing more than
            // 100 px above the button deletes the clip instead of sending it.
            int eventUp = (int) (0 - event.getY());

            if (eventUp > UP_SLIDE_SPACE) {
                stopRecord();

                deleteVoiceFile();

                success = false;
                LogUtils.debug(TAG, "录音被取消");
                speakingLayout.showCancelText();
            } else {
                stopRecord();

                // From here on the field is the clip duration in ms read from the recorder, not
                // the start timestamp.
                recordTimeLength = getVoiceFileLength();

                // Clamps the reported duration to the limit; with 60 s, a file length of 60420 ms
                // is reported as 60000.
                if (recordTimeLength > maxTimeLength * 1000) {
                    recordTimeLength = maxTimeLength * 1000;
                }

                LogUtils.debug(TAG, "录音时间：" + recordTimeLength);
                // Clips shorter than one second are deleted and shown as an error, so the finished
                // listener is not called.
                if (recordTimeLength < 1000) {

                    deleteVoiceFile();
                    success = false;
                    LogUtils.debug(TAG, "显示录音时间太短");
                    speakingLayout.showErrorText();

                } else {
                    LogUtils.debug(TAG, "录音成功,保存中...");
                    speakingLayout.showSuccessText();
                }
            }
            final boolean temp = success;
            // The overlay stays for 50 ms before being hidden, and only after that is the listener
            // called and isRecordEnd released.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "隐藏录音区");
                    speakingLayout.hideVoiceSpeak();
                    if (temp) {
                        String fileId = getVoiceFileName();
                        LogUtils.debug(TAG, "语音完成回调");
                        if (onRecordFinishedListener != null) {
                            onRecordFinishedListener.onSuccess(fileId, recordTimeLength, "");
                        }
                        isRecordEnd = true;
                    } else {
                        isRecordEnd = true;
                    }
                }
            }, 50);

        }
    };
    private AudioManager mAudioManager;
    /**
     * 是否加载了音频焦点
     */
    private boolean mAudioFocus;

    /**
     * Must run before any recording, because every state change and amplitude update goes through
     * speakingLayout.
     */
    private void initSpeakingLayout() {

        speakingLayout = new SpeakingRelativeLayout(context);
        topParentLayout.addView(speakingLayout);
    }

    /**
     * 录音音量更新
     */
    private void updateAmplitude(float maxAmplitude) {

        LogUtils.debug(TAG, "更新音量" + maxAmplitude);
        // ImageUtils chooses the bitmap that matches the amplitude polled from the recorder.
        speakingLayout.getSpeakVoice().setImageBitmap(ImageUtils.getVoiceBitmap(context, maxAmplitude));

    }

    /**
     * 开始录音
     */
    private void startRecord() {
        try {

            // Without RECORD_AUDIO the recorder is not started; interruptRecord resets the button
            // and overlay and deletes any file.
            boolean isOk = PermissionManager.checkPermission(context, Manifest.permission.RECORD_AUDIO);
            if (!isOk) {

                ToastUtils.displayTextShort(context, "录音错误，请确保录音权限已被授予");
                interruptRecord();

            } else {

                voiceRecorder.start();
                // The start time is stored here for the elapsed-time check in the move handler.
                recordTimeLength = System.currentTimeMillis();
                LogUtils.debug(TAG, "开始录音时间:" + recordTimeLength);
                // isInterrupt is checked again after the recorder starts; if set, the new
                // recording is stopped and deleted at once.
                if (isInterrupt) {
                    interruptRecord();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug(TAG, "开始录音");
                            speakingLayout.showSpeaking();
                        }
                    }, 50);
                    handler.postDelayed(pollTask, POLL_INTERVAL);
                    // Cancelling before starting makes the countdown begin again from the full
                    // limit for each recording.
                    if (recordTimer != null) {
                        recordTimer.cancel();
                        recordTimer.start();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.displayTextShort(context, "录音错误，请确保录音权限已被授予");
            interruptRecord();
        }

    }

    /**
     * 录音结束
     */
    private void stopRecord() {

        // Removing the poll task first stops amplitude updates to the overlay once the recorder
        // has stopped.
        handler.removeCallbacks(pollTask);
        // 停止录音
        voiceRecorder.stop();
        LogUtils.debug(TAG, "录音结束");
        // Resets the volume image to the zero-amplitude bitmap so the next recording does not
        // start from a stale level.
        speakingLayout.getSpeakVoice().setImageBitmap(ImageUtils.getVoiceBitmap(context, 0));
    }

    /**
     * 删除录音文件
     */
    private void deleteVoiceFile() {

        voiceRecorder.deleteVoiceFile();

    }

    private long getVoiceFileLength() {

        return voiceRecorder.getVoiceFileLength();
    }

    private String getVoiceFileName() {

        return voiceRecorder.getVoiceFileName();
    }

    /**
     * 录音超时执行的方法
     */
    private void recordTimeOut() {

        LogUtils.debug(TAG, "录音超时，强制结束");
        abandonAudioFocus();
        // Restores the text captured in the constructor, not the text captured at press time.
        voiceButton.setText(beforeText);

        // 停止录音
        stopRecord();
        // As in recordEnd, the field switches from start time to duration and is clamped to
        // maxTimeLength * 1000.
        recordTimeLength = getVoiceFileLength();
        LogUtils.debug(TAG, "录音时间：" + recordTimeLength);

        if (recordTimeLength > maxTimeLength * 1000) {
            recordTimeLength = maxTimeLength * 1000;
        }

        LogUtils.debug(TAG, "录音成功,保存中...");
        speakingLayout.showSuccessText();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "隐藏录音区");
                speakingLayout.hideVoiceSpeak();

                String fileId = getVoiceFileName();
                LogUtils.debug(TAG, "语音完成回调");
                if (onRecordFinishedListener != null) {
                    onRecordFinishedListener.onSuccess(fileId, recordTimeLength, "");
                }
            }
        }, 50);
    }

    /**
     * 录音开始的监听器
     */
    public interface OnRecordStartListener {
        void onStart();
    }

    /**
     * 录音结束的监听器
     */
    public interface OnRecordFinishedListener {
        /**
         * voicePath receives getVoiceFileName(), voiceTime the clamped duration in ms, and
         * voiceUri is always passed as an empty string here.
         */
        void onSuccess(String voicePath, long voiceTime, String voiceUri);
    }

    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        // Requests focus only when it is not already held, as a transient gain on the music
        // stream; if the request is refused, mAudioFocus stays false and recording still goes
        // ahead.
        if (!mAudioFocus) {
            int result = mAudioManager.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = "
                        + result);
            }
        }
    }

    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Calls abandonAudioFocus only while the flag says focus is held, so repeated end paths,
        // such as the timer and then an interrupt, release it at most once.
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener); // 放弃焦点
            mAudioFocus = false;
        }
    }

    /**
     * 声音焦点切换监听器
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Keeps mAudioFocus in step with the system: gain events set it to true and each loss
        // event sets it to false, so requestAudioFocus asks again after a loss.
        public void onAudioFocusChange(int focus) {
            switch (focus) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // can play
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // lose focus，can not play
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // lose focus for a short time, can not play
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // lose focus for a short time, but can play softly
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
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

                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focus);
                    break;
            }
        }
    };

    /**
     * 录音被打断，停止录音并删除录音文件
     */
    public void interruptRecord() {

        LogUtils.debug(TAG, "录音被阻断");
        abandonAudioFocus();

        voiceButton.setText(beforeText);

        stopRecord();

        speakingLayout.hideVoiceSpeak();

        deleteVoiceFile();

        // Zero disables the elapsed-time check in the move handler until the next start sets a new
        // timestamp.
        recordTimeLength = 0;

        // Cancelling keeps onFinish from firing later and reporting a recording that was already
        // deleted.
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

    /**
     * 设置录音阻断状态
     */
    public void setInterrupt(boolean interrupt) {
        // While true, presses, moves, releases and cancels on the button return without acting,
        // and a recording that has just started is interrupted.
        isInterrupt = interrupt;
    }
}
