// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

/** Replaces the loader's own handling of a finished load (called on the main thread). */
public interface ImageLoadCallBack {
    void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

    void loadFailed(ImageView imageView, BitmapDisplayConfig config);
}
