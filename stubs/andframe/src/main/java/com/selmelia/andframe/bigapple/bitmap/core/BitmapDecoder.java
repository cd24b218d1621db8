// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.bitmap.core;

import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight. A side
     * already smaller than its request (or a request of 0 or less) does not limit the result; for
     * example 1704x1000 with 852x10000 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int limit = Integer.MAX_VALUE;
        if (reqWidth > 0 && options.outWidth >= reqWidth) {
            limit = options.outWidth / reqWidth;
        }
        if (reqHeight > 0 && options.outHeight >= reqHeight) {
            limit = Math.min(limit, options.outHeight / reqHeight);
        }
        int inSampleSize = 1;
        while (limit != Integer.MAX_VALUE && inSampleSize * 2 <= limit) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
