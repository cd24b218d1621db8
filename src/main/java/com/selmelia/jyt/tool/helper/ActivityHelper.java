/*
 * Starts the full-size image viewer and passes it, as intent extras, the image urls, the index to
 * show first and a load type.
 */
package com.selmelia.jyt.tool.helper;

import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.activity.viewimage.ViewImageActivity;

public abstract class ActivityHelper {

    /**
     * 跳转到查看大图页
     */
    public static void gotoViewImageActivity(Context context, int loadType, int showIndex, String... imageUrls) {
        // A null context or no urls starts nothing.
        if (context == null || Validators.isEmpty(imageUrls)) {
            return;
        }
        Intent intent = new Intent(context, ViewImageActivity.class);
        // These extra keys must match the ones ViewImageActivity reads.
        intent.putExtra("image_urls", imageUrls);
        // showIndex is passed on unchecked; the viewer gets it as it is.
        intent.putExtra("image_index", showIndex);
        intent.putExtra("param.loadtype", loadType);
        context.startActivity(intent);
    }
}
