/*
 * Records voice clips while a button is held and reports finished clips to a listener. The
 * constructor adds the overlay layout and builds a countdown timer. initVoiceButton installs the
 * touch listener, so touches record only after it has been called. A press calls startRecord,
 * which creates the MediaRecorder and starts the timer. Release, cancel, interruption and timer
 * expiry all go through finishRecord, which releases the recorder, keeps or deletes the file, and
 * after a 50 ms delay hides the overlay and calls onSuccess. The recorder field being non-null is
 * the single flag that a recording is in progress.
 */
package com.selmelia.jyt.tool.voice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.io.File;

/**
 * Hold-to-talk recording on a button. Pressing records an AMR voice to
 * FileUtils.getVoiceFileName(id); releasing ends it, sliding up more than 100 px before release
 * cancels it. Recordings under one second are dropped; at maxTimeLength seconds the recording
 * ends by itself. A finished recording reports its id and length (ms).
 */
public class VoiceRecorderModel {

    private static final String TAG = VoiceRecorderModel.class.getSimpleName();
    /**
     * Distance in pixels above the button's top edge that turns a release into a cancel. For
     * example, a finger at y = -120 gives 120 > 100, so the recording is cancelled.
     */
    private static final int UP_SLIDE_SPACE = 100;

    private final Context context;
    private final Button voiceButton;
    private final int maxTimeLength;
    private final SpeakingRelativeLayout speakingLayout;
    private final CountDownTimer recordTimer;
    /**
     * Created with the constructing thread's looper, so the model must be built on a thread that
     * has one (normally the UI thread). It runs the delayed overlay hide and success callback.
     */
    private final Handler handler = new Handler();
    private final AudioManager audioManager;

    private MediaPlayer mediaPlayer;
    private OnPermissionListener onPermissionListener;
    private OnRecordFinishedListener onRecordFinishedListener;
    private OnRecordStartListener onRecordStartListener;

    private MediaRecorder recorder;
    private String voiceId;
    private long startTime;
    private boolean isInterrupt;
    /**
     * Button label captured at construction and put back when a recording ends, replacing the
     * "release to end" text set in startRecord.
     */
    private String beforeText;

    /**
     * The overlay is attached to topParentLayout right away. The timer lasts maxTimeLength seconds
     * (60 gives 60000 ms). When it expires it finishes without cancelling, so a full-length clip
     * is kept and reported.
     */
    public VoiceRecorderModel(Context context, RelativeLayout topParentLayout, Button voiceButton, int maxTimeLength) {
        this.context = context;
        this.voiceButton = voiceButton;
        this.maxTimeLength = maxTimeLength;
        this.beforeText = voiceButton.getText().toString();
        speakingLayout = new SpeakingRelativeLayout(context);
        topParentLayout.addView(speakingLayout);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        recordTimer = new CountDownTimer(maxTimeLength * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ToastUtils.displayTextShort(VoiceRecorderModel.this.context, "亲，录音时长最多" + VoiceRecorderModel.this.maxTimeLength + "秒哦");
                finishRecord(false);
            }
        };
    }

    /**
     * The player passed here is stopped and reset whenever a new recording starts. Touches do
     * nothing until this method has installed the listener.
     */
    public void initVoiceButton(MediaPlayer mediaPlayer, OnPermissionListener onPermissionListener,
                                OnRecordFinishedListener onRecordFinishedListener) {
        this.mediaPlayer = mediaPlayer;
        this.onPermissionListener = onPermissionListener;
        this.onRecordFinishedListener = onRecordFinishedListener;
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getY is relative to the button, so it is negative above the top edge. Negating
                // it measures how far the finger has slid up, and this value feeds both the
                // overlay choice and the cancel decision.
                boolean cancel = -event.getY() > UP_SLIDE_SPACE;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Checking that recorder is null stops a second DOWN from starting an
                        // overlapping recording. While interrupted, presses are ignored.
                        if (!isInterrupt && recorder == null) {
                            startRecord();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (recorder != null) {
                            if (cancel) {
                                speakingLayout.showCancelSpeaking();
                            } else {
                                speakingLayout.showSpeaking();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (recorder != null) {
                            // ACTION_CANCEL always discards the clip, whatever the finger
                            // position.
                            finishRecord(cancel || event.getAction() == MotionEvent.ACTION_CANCEL);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Button's own onTouchEvent run. Because a Button is
                // clickable, it consumes DOWN, so MOVE and UP keep arriving here.
                return false;
            }
        });
    }

    public void setOnRecordStartListener(OnRecordStartListener onRecordStartListener) {
        this.onRecordStartListener = onRecordStartListener;
    }

    /** While interrupted a press does not record. */
    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
        // Interrupting during a recording cancels it, so its file is deleted and no success is
        // reported.
        if (interrupt && recorder != null) {
            finishRecord(true);
        }
    }

    private void startRecord() {
        // Without the microphone permission no recorder is created. Later MOVE and UP events
        // therefore see a null recorder and do nothing.
        if (!PermissionManager.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            if (onPermissionListener != null) {
                onPermissionListener.checkPermission();
            }
            return;
        }
        // After reset the player is idle, so its owner has to set a data source again before the
        // next playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // A fresh id for each recording names its output file and is the id handed to onSuccess.
        voiceId = UUIDUtils.createId();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(FileUtils.getVoiceFileName(voiceId));
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtils.error(TAG, "录音失败", e);
            ToastUtils.displayTextShort(context, "录音错误，请确保录音权限已被授予");
            // Releasing clears recorder, so the next press can try again. Any partial file under
            // this id is then removed.
            releaseRecorder();
            new File(FileUtils.getVoiceFileName(voiceId)).delete();
            return;
        }
        // Transient focus taken here is given back in finishRecord.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        startTime = System.currentTimeMillis();
        voiceButton.setText("松开    结束");
        speakingLayout.showSpeaking();
        recordTimer.start();
        if (onRecordStartListener != null) {
            onRecordStartListener.onStart();
        }
    }

    private void finishRecord(boolean cancel) {
        // Timer expiry, touch release and setInterrupt can all arrive here. Whichever comes first
        // clears recorder, and any later call returns at this check.
        if (recorder == null) {
            return;
        }
        recordTimer.cancel();
        audioManager.abandonAudioFocus(null);
        voiceButton.setText(beforeText);
        releaseRecorder();
        // Elapsed time is capped at the limit, because the timer can fire slightly late. For
        // example, with a 60 s limit and 60030 ms elapsed, the length is 60000.
        final long length = Math.min(System.currentTimeMillis() - startTime, maxTimeLength * 1000L);
        // Copied into a local because a new press could replace voiceId before the delayed
        // runnable runs.
        final String id = voiceId;
        // Anything under one second fails. An 800 ms press shows the error text and its file is
        // deleted.
        final boolean success = !cancel && length >= 1000;
        if (cancel) {
            speakingLayout.showCancelText();
        } else if (!success) {
            speakingLayout.showErrorText();
        } else {
            speakingLayout.showSuccessText();
        }
        if (!success) {
            new File(FileUtils.getVoiceFileName(id)).delete();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speakingLayout.hideVoiceSpeak();
                if (success && onRecordFinishedListener != null) {
                    // The remaining time is in whole seconds, using integer division. For example,
                    // a 60 s limit and a 12500 ms clip give (60000 - 12500) / 1000 = 47, passed as
                    // "47".
                    onRecordFinishedListener.onSuccess(id, length, (maxTimeLength * 1000L - length) / 1000 + "");
                }
            }
        }, 50);
    }

    /**
     * Requires a non-null recorder. MediaRecorder.stop throws when nothing usable was recorded,
     * such as right after start or after a failed prepare; that exception is only logged, so
     * release and the null reset always happen.
     */
    private void releaseRecorder() {
        try {
            recorder.stop();
        } catch (Exception e) {
            LogUtils.debug(TAG, "stop: " + e);
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Called instead of recording when the microphone permission is missing, so the host can ask
     * for it.
     */
    public interface OnPermissionListener {
        /** Recording needs the microphone permission, which is not granted. */
        void checkPermission();
    }

    public interface OnRecordStartListener {
        void onStart();
    }

    public interface OnRecordFinishedListener {
        /** voiceId: the file is FileUtils.getVoiceFileName(voiceId); voiceTime in ms; remaining seconds. */
        void onSuccess(String voiceId, long voiceTime, String remainTime);
    }
}
