/*
 * Draws a focus-bracket drawable around a rectangle that a camera plugin passes in through
 * IBracketsDrawer. beginFocusRect stores the rectangle, turns drawing on, cancels any running fade
 * and redraws. endFocusSuccess drops the rectangle and starts a 1.5-second fade to transparent,
 * and the end of that fade triggers another redraw. onDraw paints only while showing is on and a
 * rectangle is set.
 */
package com.velvotro.landing.view.norletia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norletia.camera.plugin.IBracketsDrawer;
import com.velvotro.landing.R;

public class BracketsDrawerView extends View implements IBracketsDrawer {

    private boolean mIsShowing = false;


    private Rect mRect = null;

    private Drawable drawable;

    /**
     * One instance is configured in the constructor and reused by every endFocusSuccess call.
     */
    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);


    public BracketsDrawerView(Context context) {
        super(context);
        drawable = this.getResources().getDrawable(R.drawable.ic_focus);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                update();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsShowing && mRect != null) {
            int width = mRect.width();
            int height = mRect.height();

            int minimWidth = drawable.getMinimumWidth();
            int minimHeigth = drawable.getMinimumHeight();
            // The bounds grow by a quarter of the size gap on each side, so they land halfway
            // between the rect and the drawable's minimum size. For example, a 100-wide rect with
            // a 200-wide drawable gives xg 25 and a 150-wide bracket. A rect larger than the
            // drawable gives a negative gap and shrinks the box.
            int xg = (int) ((minimWidth - width) / 4f);
            int yg = (int) ((minimHeigth - height) / 4f);
            drawable.setBounds(mRect.left - xg, mRect.top - yg,
                    mRect.right + xg, mRect.bottom + yg);
            drawable.draw(canvas);
        }
    }

    public void update() {
        invalidate();
    }

    public void showBrackets() {
        // This invalidates only when the state really changes, so repeated calls cause no redraw.
        if (!mIsShowing) {
            mIsShowing = true;
            update();
        }
    }

    public void hideBrackets() {
        if (mIsShowing) {
            mIsShowing = false;
            update();
        }
    }

    /**
     * This does not redraw; callers follow it with update, as beginFocusRect does.
     */
    public void setRect(Rect rect) {
        mRect = rect;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void beginFocusRect(Rect rect) {

        setRect(rect);
        showBrackets();

        // Cancels a fade left over from an earlier endFocusSuccess so the new brackets show at
        // full opacity.
        this.clearAnimation();
        update();
    }

    @Override
    public void endFocusSuccess(Rect rect) {
        mRect = null;
        this.startAnimation(alphaAnimation);
    }
}
