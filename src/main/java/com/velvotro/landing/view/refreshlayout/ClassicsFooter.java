/*
 * Footer for a SmartRefreshLayout load-more gesture: a vertical column of spacers, a 30dp
 * frame-animated loading image and a status label, at least 70dp tall. The layout drives it
 * through RefreshFooter callbacks. onStateChanged sets the label and the image visibility,
 * onStartAnimator starts the frame animation, and onFinish stops it and shows the result.
 */
package com.velvotro.landing.view.refreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.velvotro.landing.R;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    public static String REFRESH_FOOTER_PULLUP = "上拉加载更多";
    /**
     * Set to false in the constructor; setNoMoreData does not change it.
     */
    protected boolean mNoMoreData;

    private ImageView mProgressView;

    private AnimationDrawable animationDrawable;
    private TextView mHeaderText;

    public ClassicsFooter(Context context) {
        super(context);
        mNoMoreData = false;
        initView(context);
    }

    private void initView(Context context) {


        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#F3F5F8"));


        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(12);
        mProgressView = new ImageView(context);
        mProgressView.setBackgroundResource(R.drawable.loading);
        // The cast holds only while R.drawable.loading is an animation-list drawable; all start
        // and stop calls go through this reference.
        animationDrawable = (AnimationDrawable) mProgressView.getBackground();

        LayoutParams lpProgress = new LayoutParams(DensityUtil.dp2px(30), DensityUtil.dp2px(30));


        // The bare Views are fixed-size spacers: 15dp above the image, 10dp between the image and
        // the label, and 15dp below the label.
        addView(new View(context), DensityUtil.dp2px(15), DensityUtil.dp2px(15));
        addView(mProgressView, lpProgress);
        addView(new View(context), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        addView(mHeaderText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(new View(context), DensityUtil.dp2px(15), DensityUtil.dp2px(15));
        // Despite the variable name, the minimum height set here is 70dp.
        int dp30 = DensityUtil.dp2px(70);
        this.setMinimumHeight(dp30);
    }


    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Asks the layout to apply its Scale style to this footer while it is pulled.
        return SpinnerStyle.Scale;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        animationDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        animationDrawable.stop();
        if (success) {
            mHeaderText.setText("加载完成");
        } else {
            mHeaderText.setText("加载失败");
        }
        return 500;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullUpToLoad share the idle text, and the image is visible only while Loading.
        // Any other state leaves the label and the image as they were, so the text set by onFinish
        // stays visible.
        switch (newState) {
            case None:
            case PullUpToLoad:
                mHeaderText.setText("上拉开始加载");
                mProgressView.setVisibility(View.GONE);
                break;
            case Loading:
                mHeaderText.setText("加载中...");
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case ReleaseToLoad:
                mHeaderText.setText("松开立即加载");
                mProgressView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {


        return noMoreData;
    }

}
