/*
 * Supplies the pull-down header for SmartRefreshLayout: a grey vertical column of spacer, loading
 * animation, spacer, status text and spacer, at least 70dp tall. The layout drives it through the
 * RefreshHeader callbacks; only onStateChanged, onStartAnimator and onFinish act, switching the
 * text, showing or hiding the animation and starting or stopping it, while drag progress and theme
 * colours are ignored.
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

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.velvotro.landing.R;

/**
 * 下拉刷新的头部，样式与ClassicsFooter相同
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    /**
     * Its background is the drawable held in animationDrawable, so showing this view and running
     * that drawable are separate steps.
     */
    private ImageView mProgressView;
    private AnimationDrawable animationDrawable;
    private TextView mHeaderText;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#F3F5F8"));
        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(12);
        mProgressView = new ImageView(context);
        mProgressView.setBackgroundResource(R.drawable.loading);
        // The cast requires R.drawable.loading to be an animation-list; any other drawable makes
        // the constructor throw ClassCastException.
        animationDrawable = (AnimationDrawable) mProgressView.getBackground();
        // Bare Views serve as fixed spacers: 15dp above, 10dp between the image and the text, and
        // 15dp below.
        addView(new View(context), DensityUtil.dp2px(15), DensityUtil.dp2px(15));
        addView(mProgressView, new LayoutParams(DensityUtil.dp2px(30), DensityUtil.dp2px(30)));
        addView(new View(context), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        addView(mHeaderText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(new View(context), DensityUtil.dp2px(15), DensityUtil.dp2px(15));
        setMinimumHeight(DensityUtil.dp2px(70));
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Scale makes the layout resize the header to the pulled distance instead of sliding it in
        // at full height.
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
        // The animation runs from here until onFinish stops it.
        animationDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Returns 500, the time in milliseconds the layout keeps the header open with the result
        // text; the stopped image stays visible until a later pull state hides it.
        animationDrawable.stop();
        mHeaderText.setText(success ? "刷新完成" : "刷新失败");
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
        // States not listed fall to default and leave text and image as they are, which keeps the
        // text set by onFinish on screen.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mHeaderText.setText("下拉刷新");
                mProgressView.setVisibility(View.GONE);
                break;
            case Refreshing:
                mHeaderText.setText("正在刷新...");
                // The image is shown only while refreshing; both pull states hide it.
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case ReleaseToRefresh:
                mHeaderText.setText("松开立即刷新");
                mProgressView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
