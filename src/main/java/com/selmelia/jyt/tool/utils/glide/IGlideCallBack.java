/*
 * Callback that receives a bitmap once an image load ends.
 */
package com.selmelia.jyt.tool.utils.glide;

import android.graphics.Bitmap;

public interface IGlideCallBack {

    /** The loaded bitmap; null when the load failed. */
    void getBitmap(Bitmap bitmap);
}
