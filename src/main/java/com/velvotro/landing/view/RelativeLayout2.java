/*
 * A RelativeLayout that reports keyboard show and hide from its own size changes, for windows that
 * resize when the keyboard opens.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出和收起的RelativeLayout：窗口随键盘调整大小时，高度明显变小即键盘弹出
 */
public class RelativeLayout2 extends RelativeLayout {

    public interface OnKeyBoardStateChangListener {
        void onKeyBoardStateChanged(boolean isShow);
    }

    private OnKeyBoardStateChangListener listener;

    public RelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fifth of the screen height: 1920 px gives 384 px. Smaller changes are ignored.
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        // oldh is 0 on the first sizing, so the initial layout is never reported.
        if (listener != null && oldh != 0 && Math.abs(h - oldh) > threshold) {
            // A drop in height reports the keyboard as shown; a rise reports it as hidden.
            listener.onKeyBoardStateChanged(h < oldh);
        }
    }
}
