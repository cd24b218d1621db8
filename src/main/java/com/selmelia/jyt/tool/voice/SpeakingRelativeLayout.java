/*
 * Inflates one recording-prompt layout and switches its parts between preparing, speaking,
 * cancel-pending, error, cancelled, saved and hidden states. Callers call one show method per
 * recording event and hideVoiceSpeak when done. Each of these methods sets the visibility of all
 * six views it manages, so the result never depends on the state before it and the methods can be
 * called in any order. While any show state is active, a background that consumes touches keeps
 * taps from reaching views underneath.
 */
package com.selmelia.jyt.tool.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jyt.tool.R;

/**
 * 语音弹出框
 */
public class SpeakingRelativeLayout extends RelativeLayout {
    /**
     * Views looked up from the inflated layout in init and also exposed publicly; the state
     * methods below never touch speakVoiceImageView, which only getSpeakVoice hands out.
     */
    public View voiceBackground;
    public ImageView speakVoiceImageView;
    public RelativeLayout voiceSpeakingLayout;
    public RelativeLayout speakImageLayout;
    public RelativeLayout speakCancelmageLayout;
    public ProgressBar speakProgressBar;
    public TextView tipTextView;

    /**
     * Every constructor ends in init, so the child layout is built the same way whichever
     * constructor the framework uses.
     */
    public SpeakingRelativeLayout(Context context) {
        super(context);
        init();
    }

    public SpeakingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeakingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent, so the XML root's layout_ attributes are not applied; addView
        // below gives it this RelativeLayout's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jyt_common_popup_recording, null);
        voiceSpeakingLayout = (RelativeLayout) view.findViewById(R.id.voiceSpeakingLayout);
        voiceBackground = view.findViewById(R.id.voiceBackground);
        speakImageLayout = (RelativeLayout) view.findViewById(R.id.speakImageLayout);
        speakCancelmageLayout = (RelativeLayout) view.findViewById(R.id.speakCancelmageLayout);
        speakVoiceImageView = (ImageView) view.findViewById(R.id.speakVoiceImageView);
        speakProgressBar = (ProgressBar) view.findViewById(R.id.speakProgressBar);
        tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        // 拦截背景上的触摸事件
        voiceBackground.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the background, so taps while the prompt
                // is visible do not fall through to views beneath it.
                return true;
            }
        });

        // Added only after every lookup and the touch listener are in place, so all fields are set
        // by the time the view joins the hierarchy.
        addView(view);
    }

    /**
     * 语音上滑图标
     */
    public ImageView getSpeakVoice() {
        return speakVoiceImageView;
    }

    /**
     * 显示语音录制失败
     */
    public void showErrorText() {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        // Same layout as showCancelText and showSuccessText: only the message differs, with the
        // speaking image, progress bar and cancel icon all hidden.
        tipTextView.setText("录音时间太短");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示语音取消
     */
    public void showCancelText() {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("录音被取消");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 语音录制成功
     */
    public void showSuccessText() {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("录音成功,保存中...");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示进度
     */
    public void showProgress() {
        speakImageLayout.setVisibility(View.INVISIBLE);
        // The only state with the progress bar visible.
        speakProgressBar.setVisibility(View.VISIBLE);
        tipTextView.setText("正在准备录音...");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 语音录制中
     */
    public void showSpeaking() {
        // The only state that shows speakImageLayout; the tip tells the user that sliding a finger
        // up cancels.
        speakImageLayout.setVisibility(View.VISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("手指上滑，取消录音");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 需要取消录音
     */
    public void showCancelSpeaking() {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("松开手指，取消录音");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        // The only state that shows the cancel icon layout, paired with the tip that releasing the
        // finger cancels.
        speakCancelmageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏录音提示
     */
    public void hideVoiceSpeak() {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setVisibility(View.INVISIBLE);
        voiceSpeakingLayout.setVisibility(View.INVISIBLE);
        // The background is set GONE rather than INVISIBLE, so it also leaves the layout; the
        // other views stay INVISIBLE and keep their space.
        voiceBackground.setVisibility(View.GONE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }
}
