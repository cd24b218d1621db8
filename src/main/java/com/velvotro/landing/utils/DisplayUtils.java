/*
 * Converts sizes for the current screen using the application context's display metrics. dp values
 * go through TypedValue, and design-draft pixels are scaled against a 720 px wide draft.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velvotro.landing.AppApplication;

/**
 * 屏幕尺寸换算，设计稿宽度为720px
 */
public abstract class DisplayUtils {

    private static final float DESIGN_WIDTH = 720f;

    public static DisplayMetrics getDisplayMetrics() {
        return AppApplication.getContext().getResources().getDisplayMetrics();
    }

    public static float getPxByDp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    /**
     * 把设计稿上的像素换算成当前屏幕的像素
     */
    public static float getRealPx(float designPx) {
        DisplayMetrics dm = getDisplayMetrics();
        // The shorter screen side is used, so the result is the same in portrait and landscape.
        // For example, 100 design px on a 1080x1920 screen gives 100*1080/720 = 150.
        return designPx * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimen is not found, the height is 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
