/*
 * Writes pictures to files, either by copying an existing file byte for byte or by compressing a
 * Bitmap, and draws a Drawable into a new Bitmap. The file methods create the target's folders
 * first, log and return false on IOException, and close their streams through close.
 */
package com.selmelia.jyt.tool.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /** Copies a cached picture file to fileName; false on failure. */
    public static boolean savePicCache2FileName(String srcFilePath, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            new File(fileName).getParentFile().mkdirs();
            in = new FileInputStream(srcFilePath);
            // The source is opened before the target, so a missing source fails before any target
            // file is created.
            out = new FileOutputStream(fileName);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "savePicCache2FileName", e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean saveBitmap2FileName(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            new File(fileName).getParentFile().mkdirs();
            out = new FileOutputStream(fileName);
            // Quality 100 is the highest; the result is compress's own, false when the bitmap
            // could not be encoded.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.error(TAG, "saveBitmap2FileName", e);
            return false;
        } finally {
            close(out);
        }
    }

    /** The drawable drawn at its own size (1x1 when it has none); null for null. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable, which keeps these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Close errors are only printed, so they never replace the result or exception of the method
     * that called it.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
