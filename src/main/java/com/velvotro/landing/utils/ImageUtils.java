/*
 * Image helpers for naming URL and local-path size variants, compressing a file to a rotated JPEG,
 * shrinking a bitmap until its JPEG fits a size limit, reading dimensions, and drawing a
 * recording-volume icon. getBitmapDegree reads EXIF orientation from either a file path or a
 * content Uri, and both compressImage and ImageCuttingUtils rely on it. Failures generally give
 * null or 0 rather than exceptions.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片工具类。服务器上一张图片存为同一目录下的s.jpg、m.jpg、l.jpg（小、中、大）
 */
public abstract class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    private static final int MAX_SIDE = 1280;

    /**
     * 把图片地址换成指定尺寸（s、m、l）的地址，其它地址原样返回
     */
    public static String getImageForType(String url, String type) {
        // Only a URL ending in /s.jpg, /m.jpg or /l.jpg is rewritten. For example, ".../abc/s.jpg"
        // with type "l" becomes ".../abc/l.jpg"; type is inserted as given.
        return url == null ? null : url.replaceFirst("/[sml]\\.jpg$", "/" + type + ".jpg");
    }

    /**
     * Local cache paths keyed by class or user id, where the _l or _s suffix marks the size.
     */
    public static String getClassIconPathBig(long classId) {
        return Constants.IMAGE_PATH_TEMP + "class_" + classId + "_l.jpg";
    }

    public static String getClassIconPathSmall(long classId) {
        return Constants.IMAGE_PATH_TEMP + "class_" + classId + "_s.jpg";
    }

    public static String getProfilePathBig(long userId) {
        return Constants.IMAGE_PATH_TEMP + "profile_" + userId + "_l.jpg";
    }

    public static String getProfilePathSmall(long userId) {
        return Constants.IMAGE_PATH_TEMP + "profile_" + userId + "_s.jpg";
    }

    /**
     * 压缩图片：长边不超过1280，按拍摄方向摆正，存为JPEG。失败返回null
     */
    public static Bitmap compressImage(Context context, String srcPath, String dstPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            // Uses the longer side, so portrait and landscape images are limited the same way.
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles while half the side at the next step is still at least 1280. A 5000 px side
            // stops at inSampleSize 2 (2500), because 5000/4 = 1250 is below 1280.
            while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return null;
            }
            // Orientation is read from the source file, because the decoded bitmap carries no EXIF
            // data.
            bitmap = rotateBitMap(bitmap, getBitmapDegree(context, Uri.fromFile(new File(srcPath))));
            File dst = new File(dstPath);
            dst.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(dst);
            try {
                // Quality 80. The returned bitmap is the rotated one that was written to dstPath.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return bitmap;
        } catch (Throwable e) {
            LogUtils.error(TAG, "压缩图片失败：" + srcPath, e);
            return null;
        }
    }

    /**
     * 图片的EXIF旋转角度
     */
    public static int getBitmapDegree(Context context, Uri uri) {
        try {
            ExifInterface exif;
            // Content Uris are read through a stream from the resolver; any other Uri is treated
            // as a file path.
            if ("content".equals(uri.getScheme())) {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                exif = new ExifInterface(uri.getPath());
            }
            // Mirrored or unknown orientations fall to the default and give 0, as does any read
            // error below.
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
        }
    }

    public static Bitmap rotateBitMap(Bitmap bitmap, int degree) {
        // A null bitmap or a zero angle is returned unchanged.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小图片直到JPEG大小不超过maxKb，图片为空时用应用图标（微信分享缩略图）
     */
    public static Bitmap imageZoom(Bitmap bitmap, double maxKb) {
        // With no bitmap, the logo that AreaPackageConfig gives for this context is used.
        if (bitmap == null) {
            Context context = AppApplication.getContext();
            bitmap = BitmapFactory.decodeResource(context.getResources(), AreaPackageConfig.getLogo(context));
        }
        // Each round re-encodes at quality 85 and scales both sides to 70%: a width of 1000
        // becomes 700, then 490, and so on. The width guard stops at 1, and a width of 2 scales to
        // 1, never 0.
        while (bitmap.getWidth() > 1 && bmpToByteArray(bitmap, false).length / 1024.0 > maxKb) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 7 / 10, Math.max(1, bitmap.getHeight() * 7 / 10), true);
        }
        return bitmap;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 85. When needRecycle is true the bitmap is recycled after encoding, so the
        // caller must not use it afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 图片尺寸"宽,高"
     */
    public static String getImageTips(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the bounds are decoded. A file that cannot be decoded leaves both values at -1.
        return options.outWidth + "," + options.outHeight;
    }

    /**
     * 录音音量图：amplitude为0到1，画出相应数量的音量条
     */
    public static Bitmap getVoiceBitmap(Context context, float amplitude) {
        // A 40 dp square with a transparent background.
        int size = (int) DisplayUtils.getPxByDp(40);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        // amplitude is clamped to 0..1 and rounded to 0–7 bars; 0.5 gives round(3.5) = 4 bars.
        int bars = Math.round(Math.max(0f, Math.min(1f, amplitude)) * 7);
        // The height is split into 14 equal slots, so bars and gaps alternate from the bottom.
        float barHeight = size / 14f;
        for (int i = 0; i < bars; i++) {
            float bottom = size - i * 2 * barHeight;
            // Bar i sits 2i slots above the bottom, and its width is (i+3)/10 of the size, growing
            // from 30% for the first bar to 90% for the seventh.
            canvas.drawRect(0, bottom - barHeight, size * (i + 3) / 10f, bottom, paint);
        }
        return bitmap;
    }
}
