/*
 * Shows a user avatar in an ImageView in one of three ways: a rounded network image, a coloured
 * name badge, or a local default image. The public setters all lead to the nine-argument
 * setUserIconImage, which first derives a corner radius from the view width and then picks a
 * display path. Each path rechecks that the context and view are still usable.
 */
package com.selmelia.jyt.tool.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;
import com.selmelia.jyt.tool.view.NameIconBG;

public class UserIconUtils {

    private static final String TAG = UserIconUtils.class.getSimpleName();

    /**
     * Palette for name badges; getRandomColor picks from it by name hash, and empty names get the
     * first entry.
     */
    private static final String[] colors = new String[]{"#FFFFFF", "#5EC3FF", "#26d7a4", "#fbca61", "#f7b55e", "#b38979"};

    /*以名字类型显示用户头像*/
    public static final int NAME_TYPE = 1;

    /*以默认图片显示用户头像*/
    public static final int DEFAULT_TYPE = 0;

    /**
     * Returns false for a null context or view, or for an Activity that is finishing, so no load
     * starts for a screen being torn down.
     */
    private static boolean check(Context context, ImageView imageView) {
        if (context == null)
            return false;
        if ((context instanceof Activity) && ((Activity) context).isFinishing())
            return false;
        if (imageView == null)
            return false;

        return true;
    }

    /**
     * Caps the radius at half the view width; e.g. radius 40 on a 60-wide view gives 30.
     */
    private static float getRealRadius(float radius, float showWidth) {
        return Math.min(radius, showWidth / 2);
    }

    public static int getRandomColor(String name) {
        if (Validators.isEmpty(name))
            return Color.parseColor(colors[0]);

        // Java's % keeps the hash's sign, giving -5..5, and abs maps that into 0..5; e.g. a hash
        // of -7 gives -1, so index 1.
        int index = Math.abs(name.hashCode() % (colors.length));
        return Color.parseColor(colors[index]);
    }

    /**
     * The circle and rectangle variants differ only in the fallback image, and both use a fixed
     * badge colour.
     */
    public static void setCircleUserIconImage(Context context, ImageView imageView, int userType, String url, String name,
                                              float radius) {
        setUserIconImage(context, imageView, userType, url, name, radius, R.mipmap.jyt_img_list_user_150_default);
    }

    public static void setRectangleUserIconImage(Context context, ImageView imageView, int userType, String url, String name,
                                                 float radius) {
        setUserIconImage(context, imageView, userType, url, name, radius, R.mipmap.jyt_img_list_user_default);
    }

    public static void setUserIconImage(Context context, ImageView imageView, int userType, String url, String name,
                                        float radius, int defaultResId) {
        setUserIconImage(context, imageView, userType, url, name, radius, defaultResId, false, Color.parseColor("#5EC3FF"));
    }

    /**
     * 注：进入页面就调用很有可能获取不到宽度，如果radius <= 0, 则直接忽略 assumeAllRandomName 是否直接假设所有人都是随机背景色的名字，如果传入true时，所有人都是名字背景色，传入的color无效
     */
    public static void setUserIconImage(Context context, ImageView imageView, int userType, String url, String name,
                                        float radius, int defaultResId, boolean assumeAllRandomName, int color) {
        if (!check(context, imageView))
            return;
        int showWidth = imageView.getWidth();
        LogUtils.debug(TAG, "imageView控件宽：" + showWidth);
        float realRadius = getRealRadius(radius, showWidth);
        // Before layout the width is 0, which would cap the radius to 0 and stop all drawing, so
        // the raw radius is used instead.
        if (showWidth == 0) {
            realRadius = radius;
        }

        LogUtils.debug(TAG, "半径：" + realRadius);
        // A non-positive radius returns without touching the view, which keeps its current image.
        if (realRadius <= 0) {
            return;
        }
        // A non-empty url always wins over userType; without one, a userType other than NAME_TYPE
        // or DEFAULT_TYPE leaves the view unchanged.
        if (!Validators.isEmpty(url)) {//头像
            showNetImage(context, imageView, url, defaultResId, realRadius);
        } else {//名字
            if (userType == NAME_TYPE) {//名字
                showNameImage(context, imageView, name, realRadius, assumeAllRandomName, color);
            } else if (userType == DEFAULT_TYPE) {//默认头像
                showDefaultImage(context, imageView, defaultResId, realRadius);
            }
        }
    }

    private static void showNetImage(Context context, ImageView imageView, String url, int defaultResId, float radius) {
        if (!check(context, imageView))
            return;
        if (Validators.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        GlideLoader.loadRoundPic(context, url, defaultResId, radius, imageView);
    }

    private static void showNameImage(Context context, ImageView imageView, String name, float radius,
                                      boolean assumeAllRandomName, int color) {
        if (!check(context, imageView))
            return;
        if (Validators.isEmpty(name))
            return;

        int realColor = color;
        // With assumeAllRandomName set, the name hash picks the colour and the color argument is
        // ignored.
        if (assumeAllRandomName) {
            realColor = getRandomColor(name);
        }
        // The radius is converted from dp to pixels here, while the Glide paths receive dp and
        // convert it themselves.
        NameIconBG.setNameIcon(imageView, (int) DisplayUtils.getPxByDp(context, radius), name, realColor, true, 2);
    }

    private static void showDefaultImage(Context context, ImageView imageView, int homeWorkType, float radius) {
        if (!check(context, imageView))
            return;
        // homeWorkType is a drawable resource id used as both the source and the error image; 0
        // means none, so nothing loads.
        if (homeWorkType == 0)
            return;

        GlideLoader.loadLocalRoundPic(context, homeWorkType, homeWorkType, radius, imageView);
    }
}
