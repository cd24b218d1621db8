// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.bitmap.local;

import android.graphics.Bitmap;

/** Holds one loaded bitmap in the memory cache of {@link LocalImageLoader}. */
public interface CacheBean {
    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();
}
