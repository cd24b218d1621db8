/*
 * Holds the recording overlay inflated from common_popup_recording and switches its parts for each
 * stage of a recording. Every public show method goes through show, which picks which of the
 * speaking image, progress bar, cancel image and tip text are visible, then makes the whole
 * overlay and its touch-blocking background visible. hideVoiceSpeak calls show to clear the parts
 * and then hides the overlay again; the constructor ends hidden.
 */
package com.velvotro.landing.voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;

/**
 * 录音时的提示浮层：准备中、录音中（显示音量）、上滑取消、结果提示
 */
public class SpeakingRelativeLayout extends RelativeLayout {
    private final View voiceBackground;
    private final View voiceSpeakingLayout;
    private final View speakImageLayout;
    private final View speakCancelmageLayout;
    private final View speakProgressBar;
    private final ImageView speakVoiceImageView;
    private final TextView tipTextView;

    public SpeakingRelativeLayout(Context context) {
        super(context);
        // Passing this as the root with attach set to false gives the inflated view the layout
        // params of its XML root; addView below attaches it once the fields are found.
        View view = LayoutInflater.from(context).inflate(R.layout.common_popup_recording, this, false);
        voiceBackground = view.findViewById(R.id.voiceBackground);
        voiceSpeakingLayout = view.findViewById(R.id.voiceSpeakingLayout);
        speakImageLayout = view.findViewById(R.id.speakImageLayout);
        speakCancelmageLayout = view.findViewById(R.id.speakCancelmageLayout);
        speakProgressBar = view.findViewById(R.id.speakProgressBar);
        speakVoiceImageView = (ImageView) view.findViewById(R.id.speakVoiceImageView);
        tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        // 浮层显示时拦截下面控件的触摸
        voiceBackground.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every event keeps touches from reaching views below while the
                // background is visible; once it is GONE, touches pass through.
                return true;
            }
        });
        addView(view);
        // Called last, after the views exist, so the overlay starts hidden.
        hideVoiceSpeak();
    }

    /**
     * Gives callers the image inside the speaking part; this class never changes that image
     * itself.
     */
    public ImageView getSpeakVoice() {
        return speakVoiceImageView;
    }

    public void showProgress() {
        show(false, true, "正在准备录音...", false);
    }

    public void showSpeaking() {
        show(true, false, "手指上滑，取消录音", false);
    }

    public void showCancelSpeaking() {
        show(false, false, "松开手指，取消录音", true);
    }

    public void showCancelText() {
        show(false, false, "录音被取消", false);
    }

    public void showErrorText() {
        show(false, false, "录音时间太短", false);
    }

    public void showSuccessText() {
        show(false, false, "录音成功,保存中...", false);
    }

    public void hideVoiceSpeak() {
        // show always ends by making everything visible, so the two hides must come after it; the
        // speaking layout turns INVISIBLE while the background is removed with GONE.
        show(false, false, null, false);
        voiceSpeakingLayout.setVisibility(INVISIBLE);
        voiceBackground.setVisibility(GONE);
    }

    private void show(boolean speaking, boolean progress, String tip, boolean cancel) {
        // INVISIBLE, not GONE, keeps each part's space in the layout while it is hidden.
        speakImageLayout.setVisibility(speaking ? VISIBLE : INVISIBLE);
        speakProgressBar.setVisibility(progress ? VISIBLE : INVISIBLE);
        speakCancelmageLayout.setVisibility(cancel ? VISIBLE : INVISIBLE);
        // A null tip hides the text view and clears its text.
        tipTextView.setVisibility(tip == null ? INVISIBLE : VISIBLE);
        tipTextView.setText(tip);
        voiceSpeakingLayout.setVisibility(VISIBLE);
        voiceBackground.setVisibility(VISIBLE);
    }
}
