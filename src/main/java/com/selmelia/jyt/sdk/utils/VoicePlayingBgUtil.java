/*
 * Drives the play/pause icons, wave animation and countdown label of one voice message view. init
 * must run first to bind the views and choose the left or right resource set. voicePlay then
 * starts the animation and a countdown that is created on first use from the stored length.
 * stopPlay restores the still icons and discards the countdown, so the next play starts from the
 * full length.
 */
package com.selmelia.jyt.sdk.utils;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.VoiceCountDownTimer;

public class VoicePlayingBgUtil {
    private ImageView beforeImg;
    private ImageView afterImg;
    private int beforeBtnPauseId;
    private int beforeBtnPlayId;
    private int btnImgId;
    private int btnAnimId;
    private TextView timeTv;
    private long initTimeLength;
    private VoiceCountDownTimer countDownTimer;

    private boolean isLeft = true;
    
    private ImageView lastBeforeImg;
    private ImageView lastAfterImg;
    private TextView lastTimeTv;

    private AnimationDrawable animationDrawable;

    public void init(ImageView beforeImg, ImageView afterImg, TextView timeTv, boolean isLeft, long timeLength) {
        this.beforeImg = beforeImg;
        this.afterImg = afterImg;
        this.timeTv = timeTv;
        this.isLeft = isLeft;
        if (isLeft) {
            beforeBtnPauseId = R.mipmap.jyt_icon_chat_left_voice_pause;
            beforeBtnPlayId = R.mipmap.jyt_icon_chat_left_voice_play;
            btnImgId = R.mipmap.jyt_icon_chat_left_voice_three;
            btnAnimId = R.drawable.jyt_chat_left_voice_anim;
        } else {
            beforeBtnPauseId = R.mipmap.jyt_icon_edit_voice_pause;
            beforeBtnPlayId = R.mipmap.jyt_icon_edit_voice_play;
            btnImgId = R.mipmap.jyt_icon_chat_right_voice_three;
            btnAnimId = R.drawable.jyt_chat_right_voice_anim;
        }
        
        // A length that is not a whole number of seconds is turned into seconds by
        // DateUtils.getTimeSecond and back into milliseconds.
        if(timeLength % 1000 != 0) {
            long timeSecond = DateUtils.getTimeSecond(timeLength, 90, true);
            timeLength = timeSecond * 1000;
        }
        
        this.initTimeLength = timeLength;
    }
    
    private void initCountTimer(long leftTimelength, TextView display) {
        // Runs one interval longer than the clip and ticks every second.
        countDownTimer = new VoiceCountDownTimer(leftTimelength + 1000, 1000);
        countDownTimer.setInitTimeLength(leftTimelength);
        countDownTimer.setTimeTv(display);
    }

    public void voicePlay() {
        // Does nothing until init has bound the views.
        if(beforeImg == null) {
            return;
        }
        beforeImg.setImageResource(beforeBtnPlayId);
        afterImg.setImageResource(btnAnimId);
        // The drawable set just before must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) afterImg.getDrawable();
        animationDrawable.start();
        startTimer();
    }

    public void stopPlay() {
        lastBeforeImg = beforeImg;
        lastAfterImg = afterImg;
        lastTimeTv = timeTv;
        if(lastBeforeImg == null) {
            return;
        }
        lastBeforeImg.setImageResource(beforeBtnPauseId);
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        lastAfterImg.clearAnimation();
        lastAfterImg.setImageResource(btnImgId);
        stopTimer();
    }
    
    private void startTimer() {
        if(countDownTimer == null) {
            initCountTimer(initTimeLength, timeTv);
        }
        countDownTimer.start();
    }
    
    /**
     * onFinish is called directly before cancel. Clearing the field makes startTimer build a new
     * timer from initTimeLength on the next play.
     */
    private void stopTimer() {
        if(countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
