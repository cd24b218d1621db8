/*
 * Prepares images for sending. compressImage decodes a file at reduced size, scales it to a 1280
 * px longest side, turns it upright with getBitmapDegree and writes a JPEG. getImageForType swaps
 * the size part at the end of an uploaded image's url.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    /** Longest side of a compressed image, in pixels. */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes a JPEG copy of the image at srcPath to destPath, scaled down to at most 1280 px a
     * side and turned upright by its EXIF orientation. Returns destPath, or null when the source
     * is no image.
     */
    public static String compressImage(Context context, String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A first decode with inJustDecodeBounds reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Sizes of 0 or less mean the file is missing or could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while the longest side is above 2560, so the decode stays at
        // most twice the target: a 5000x3000 photo gets sample size 2 and decodes to about
        // 2500x1500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE * 2) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        // The scale is never above 1, so small images are not enlarged; 2500x1500 gives 1280/2500
        // = 0.512, ending at 1280x768.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation follows scaling in the same matrix, so one createBitmap does both and a turned
        // image keeps its longest side at 1280.
        matrix.postRotate(getBitmapDegree(context, Uri.fromFile(new File(srcPath))));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            result.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return destPath;
        } catch (IOException e) {
            LogUtils.error(TAG, "compressImage", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Degrees the image must turn to stand upright, from its EXIF orientation; 0 when unknown. */
    public static int getBitmapDegree(Context context, Uri uri) {
        InputStream in = null;
        try {
            ExifInterface exif;
            // A file Uri is read by path; any other Uri is read as a stream through the content
            // resolver.
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return 0;
                }
                exif = new ExifInterface(in);
            }
            // Images without the tag count as normal; mirrored orientations also fall to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The url of another size of an uploaded image: ".../m.jpg" with type "l" gives ".../l.jpg"
     * (also without ".jpg"). Other urls stay as they are.
     */
    public static String getImageForType(String url, String type) {
        if (url == null) {
            return null;
        }
        // Only a last segment of s, m or l, with or without ".jpg", matches; when ".jpg" is
        // missing, $1 adds nothing, so ".../s" with "m" gives ".../m".
        return url.replaceAll("/[sml](\\.jpg)?$", "/" + type + "$1");
    }
}
