/*
 * Shows page-load progress as a colored child that fills the frame and is cut short from the right
 * by the frame's right padding. The child stays invisible until the first updateProgress call.
 * Width comes from onSizeChanged and is 0 before the first layout, which gives no padding.
 */
package com.velvotro.landing.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velvotro.landing.R;

public class WebViewProgressBar extends FrameLayout {

    private int width;


    private View progress;


    public WebViewProgressBar(Context context) {
        super(context);
        initView();
    }

    public WebViewProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        initView();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    private void initView() {
        progress = new View(getContext());
        LayoutParams progressLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        progress.setLayoutParams(progressLp);
        progress.setBackgroundColor(getResources().getColor(R.color.color_head));
        progress.setVisibility(View.INVISIBLE);
        addView(progress);
    }

    public void updateProgress(int percent) {
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
        //设置进度
        percent = Math.min(100, Math.max(1, percent));
        //设置padding
        int pp = width / 100 * (100 - percent);
        setPadding(0, 0, pp, 0);
    }
}
