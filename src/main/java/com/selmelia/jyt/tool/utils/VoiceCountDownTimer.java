/*
 * A countdown timer that writes the seconds left into a text view on each tick and restores the
 * full length when done; set the view and the length before start.
 */
package com.selmelia.jyt.tool.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a playing voice down in its time text; at the end the text shows the whole length again.
 */
public class VoiceCountDownTimer extends CountDownTimer {

    private long initTimeLength;
    private TextView timeTv;

    public VoiceCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setInitTimeLength(long initTimeLength) {
        this.initTimeLength = initTimeLength;
    }

    public void setTimeTv(TextView timeTv) {
        this.timeTv = timeTv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timeTv != null) {
            // Shows whole seconds minus one, never below 0: 4500 ms left gives 4 - 1 = 3, shown as
            // 3".
            timeTv.setText(Math.max(millisUntilFinished / 1000 - 1, 0) + "\"");
        }
    }

    @Override
    public void onFinish() {
        if (timeTv != null) {
            timeTv.setText(initTimeLength / 1000 + "\"");
        }
    }
}
