/*
 * Produces the size variants of one picture from a content Uri. decode samples the image down and
 * rotates it upright by its EXIF angle. Each public method then writes the small or middle variant
 * plus the large one, all through save as JPEG at quality 70. The caller's map supplies the output
 * paths under the keys "s", "m" and "l", and it must hold the keys that method uses.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 班级圈发图前生成各尺寸图片：小图("s")180x180居中裁剪，中图("m")最长480，大图("l")宽852。
 * 图片按拍摄方向摆正后存为质量70的JPEG
 */
public abstract class ImageCuttingUtils {

    public static void cutSmallImage(Context context, Uri imageUri, Map<String, String> savePathMap) throws IOException {
        Bitmap bitmap = decode(context, imageUri, 180);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centred square on the shorter side. A 1000x600 bitmap gives a side of 600,
        // starting at x=200, y=0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Scales the square down to 180 but never enlarges one that is already smaller.
        save(Bitmap.createScaledBitmap(square, Math.min(side, 180), Math.min(side, 180), true), savePathMap.get("s"));
        // The large variant is made from the whole decoded bitmap, not from the cropped square.
        saveLarge(bitmap, savePathMap.get("l"));
    }

    public static void cutingMiddleImage(Context context, Uri imageUri, Map<String, String> savePathMap) throws IOException {
        Bitmap bitmap = decode(context, imageUri, 480);
        // Scales the longest side to 480. For example, 1920x1080 gives a ratio of 0.25 and
        // 480x270; images already within 480 stay as decoded.
        save(scale(bitmap, 480f / Math.max(bitmap.getWidth(), bitmap.getHeight())), savePathMap.get("m"));
        saveLarge(bitmap, savePathMap.get("l"));
    }

    private static void saveLarge(Bitmap bitmap, String path) throws IOException {
        // Scales the width to 852 and keeps the height in proportion; narrower images are saved
        // unscaled.
        save(scale(bitmap, 852f / bitmap.getWidth()), path);
    }

    private static Bitmap scale(Bitmap bitmap, float ratio) {
        // A ratio of 1 or more returns the same bitmap, so nothing is ever enlarged.
        if (ratio >= 1f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin image at least one pixel wide and high.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /**
     * 按大图宽度852采样解码并摆正，短边不小于minSide
     */
    private static Bitmap decode(Context context, Uri uri, int minSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and no pixels.
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next step still leaves a width of at least 852 and a
        // shorter side of at least minSide. For 4000x3000 with minSide 480: 2000/1500 passes, then
        // 1000/750 passes, then 500 fails, so inSampleSize ends at 4.
        while (options.outWidth / (options.inSampleSize * 2) >= 852
                && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= minSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeStream(context, uri, options);
        // BitmapFactory returns null for data it cannot decode; that case becomes an IOException.
        if (bitmap == null) {
            throw new IOException("无法解析图片：" + uri);
        }
        // Rotation happens after sampling, so the width checks above use the unrotated dimensions.
        int degree = ImageUtils.getBitmapDegree(context, uri);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // Each pass opens a new stream, because the bounds pass has already consumed the previous
        // one.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        // Creates missing parent directories before the file is opened.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } finally {
            out.close();
        }
    }
}
