/*
 * Converts sizes for this screen from its DisplayMetrics and reads the status bar height from the
 * system's resources.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getPxByDp(Context context, float dp) {
        // density scales dp to px: 16 dp at density 3 gives 48 px.
        return dp * getDisplayMetrics(context).density;
    }

    /** A size given for a 750 px wide design, scaled to this screen's width. */
    public static float getRealPx(Context context, float px) {
        // For example, 75 on a 1080 px wide screen gives 108; widthPixels follows the current
        // orientation.
        return px * getDisplayMetrics(context).widthPixels / 750f;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
