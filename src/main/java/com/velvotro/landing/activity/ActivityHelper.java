/*
 * Opens ViewImageActivity with the image URLs, the index to show first and a load type as intent
 * extras.
 */
package com.velvotro.landing.activity;

import android.content.Context;
import android.content.Intent;

import com.velvotro.landing.activity.viewimage.ViewImageActivity;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Arrays;

public abstract class ActivityHelper {

    public static final String TAG = ActivityHelper.class.getSimpleName();

    /**
     * 跳转到查看大图页
     */
    public static void gotoViewImageActivity(Context context, int loadType, int showIndex, String... imageUrls) {
        // A null context, or a URL array that Validators.isEmpty rejects, returns without starting
        // anything.
        if (context == null || Validators.isEmpty(imageUrls)) {
            return;
        }
        LogUtils.debug("chench:" + TAG, Arrays.toString(imageUrls));
        Intent intent = new Intent();
        intent.setClass(context, ViewImageActivity.class);
        intent.putExtra("image_urls", imageUrls);
        // showIndex is passed as given, not checked against the number of URLs.
        intent.putExtra("image_index", showIndex);
        intent.putExtra("param.loadtype", loadType);
        context.startActivity(intent);
    }
}
