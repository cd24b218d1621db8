/*
 * Makes resized JPEG copies of an image read through a content Uri and saves each to the path
 * stored under the map key "s", "m" or "l". Each public method reads the source bounds once and
 * gets a rotation angle from ImageUtils. For every output size it then decodes the stream again
 * with a sample size, scales and rotates the result in getScaleBitmap, and may crop it in
 * getCutBitmap. imageComprese writes the result and recycles it.
 */
package com.selmelia.jyt.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;
import com.selmelia.jyt.tool.utils.ImageUtils;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class ImageCuttingUtils {

    /**
     * Writes a 180x180 thumbnail to the "s" path and a copy at most 852 pixels wide to the "l"
     * path.
     */
    public static void cutSmallImage(Context context, Uri imageUri, Map<String, String> savePathMap) throws IOException {
        BitmapFactory.Options options = getOriginalImageSize(context, imageUri);
        int bitmapDegree = ImageUtils.getBitmapDegree(context, imageUri);
        // 保存生成好的图片
        saveSmallImage(context, imageUri, options, savePathMap.get("s"), bitmapDegree, 180, 180);
        saveLargeImage(context, imageUri, options, savePathMap.get("l"), bitmapDegree, 852);
    }

    /**
     * 生成中图和大图
     */
    public static void cutingMiddleImage(Context context, Uri imageUri, Map<String, String> savePathMap) throws IOException {
        // Same steps as cutSmallImage, except that the first output goes to the "m" path and is
        // fitted within 480x480 instead of being center-cropped to a square.
        BitmapFactory.Options options = getOriginalImageSize(context, imageUri);
        int bitmapDegree = ImageUtils.getBitmapDegree(context, imageUri);
        // 保存生成好的图片
        saveMiddleImage(context, imageUri, options, savePathMap.get("m"), bitmapDegree, 480, 480);
        saveLargeImage(context, imageUri, options, savePathMap.get("l"), bitmapDegree, 852);
    }

    /**
     * 用于聊天模块，返回中图的"宽,高"
     */
    public static String cutingChatImage(Context context, Uri imageUri, Map<String, String> savePathMap) throws IOException {
        // The middle image is fitted within 240x240 and its final size is returned. For example, a
        // decoded 1000x2000 bitmap gives "120,240".
        int bitmapDegree = ImageUtils.getBitmapDegree(context, imageUri);
        BitmapFactory.Options options = getOriginalImageSize(context, imageUri);
        String widthAndHeight = saveMiddleImage(context, imageUri, options, savePathMap.get("m"), bitmapDegree, 240, 240);
        saveLargeImage(context, imageUri, options, savePathMap.get("l"), bitmapDegree, 852);
        return widthAndHeight;
    }

    /**
     * Scales so the shorter side meets the bound, then center-crops to the exact size. For
     * example, a decoded 1000x2000 bitmap scales by 180/1000 to 180x360, and then cropY = 90
     * leaves 180x180.
     */
    private static void saveSmallImage(Context context, Uri imageUri, BitmapFactory.Options options, String savePath, int bitmapDegree, int width, int height)
            throws IOException {
        Bitmap myBitmap = getFitBitmap(context, imageUri, options, width, height);
        myBitmap = getScaleBitmap(myBitmap, width, height, false, bitmapDegree);
        myBitmap = getCutBitmap(myBitmap, width, height, true, bitmapDegree);
        imageComprese(savePath, myBitmap);
    }

    /**
     * Scales using the flag=true rules. It then crops from the top-left corner only when one side
     * still exceeds its bound.
     */
    private static String saveMiddleImage(Context context, Uri imageUri, BitmapFactory.Options options, String savePath, int bitmapDegree, int width, int height)
            throws IOException {
        Bitmap myBitmap = getFitBitmap(context, imageUri, options, width, height);
        myBitmap = getScaleBitmap(myBitmap, width, height, true, bitmapDegree);
        myBitmap = getCutBitmap(myBitmap, width, height, false, bitmapDegree);
        imageComprese(savePath, myBitmap);
        return myBitmap != null ? myBitmap.getWidth() + "," + myBitmap.getHeight() : "";
    }

    /**
     * Height 0 makes getScaleBitmap scale by width alone. The image is reduced to 852 pixels wide
     * with its aspect ratio kept, and it is never enlarged or cropped.
     */
    private static void saveLargeImage(Context context, Uri imageUri, BitmapFactory.Options options, String savePath, int bitmapDegree, int width) throws IOException {
        Bitmap myBitmap = getFitBitmap(context, imageUri, options, width, 10000);
        myBitmap = getScaleBitmap(myBitmap, width, 0, false, bitmapDegree);
        imageComprese(savePath, myBitmap);
    }

    /**
     * With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth and
     * outHeight. getFitBitmap later uses these to pick a sample size.
     */
    public static BitmapFactory.Options getOriginalImageSize(Context context, Uri imageUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, op);
        is.close();
        return op;
    }

    /**
     * Opens a new stream, because the bounds pass has already read the first one.
     */
    private static Bitmap getFitBitmap(Context context, Uri imageUri, BitmapFactory.Options op, int width, int height) throws IOException {
        int scale = BitmapDecoder.calculateInSampleSize(op, width, height);
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        Bitmap bitMap = null;
        // Any Throwable from decoding, including OutOfMemoryError, is rethrown as an IOException.
        try {
            bitMap = BitmapFactory.decodeStream(is, null, opts);
        } catch (Throwable e) {
            throw new IOException(e);
        }
        is.close();
        // decodeStream returns null for data it cannot decode. Throwing here keeps a null bitmap
        // out of the later steps.
        if (bitMap == null) {
            throw new IOException("Unable to decode image: " + imageUri);
        }
        return bitMap;
    }

    /**
     * Divides the size by a chosen divisor and rotates by bitmapDegree. A divisor of 0 means the
     * bitmap is returned unchanged, and therefore also unrotated. Height 0 selects width-only
     * mode, flag true the middle rules, and flag false the fill rules.
     */
    private static Bitmap getScaleBitmap(Bitmap myBitmap, int width, int height, boolean flag, int bitmapDegree) {
        int w = myBitmap.getWidth();
        int h = myBitmap.getHeight();
        float scale = (w * 1.0f) / width;
        if (height != 0) {
            float scale1 = (h * 1.0f) / height;
            if (flag) {// 缩放
                if (scale > 1.0f || scale1 > 1.0f) {
                    float scale2 = (h * 1.0f) / w;
                    // When h is at least 3w, the width is brought to a third of the bound. For
                    // example, 500x2000 with bound 480 gives divisor 3.125 and a 160x640 result.
                    if (scale2 >= 3) {
                        scale = w / (width / 3.0f);
                    } else if (scale2 >= 1 && scale2 < 3) {
                        // A portrait or square image up to 3:1 is fitted by height. For example,
                        // 1000x2000 is divided by 2000/480 and becomes 240x480.
                        scale = scale1;
                    } else if (scale2 > 0.33333334f && scale2 < 1) {
                        // 按宽度比例缩放
                    } else if (scale2 > 0.0f && scale2 < 0.33333334f) {
                        // A wide image has its height brought to a third of the bound. A ratio of
                        // exactly 1/3 matches no branch and leaves the image unscaled.
                        scale = h / (height / 3.0f);
                    } else {
                        scale = 0.0f;
                    }
                } else {
                    scale = 0.0f;
                }
            } else {// 按比例缩放
                // Scales only when both sides exceed their bounds. It divides by the smaller
                // ratio, so the shorter side lands on its bound and the longer side is left for
                // cropping.
                if (scale > 1.0f && scale1 > 1.0f) {
                    scale = scale >= scale1 ? scale1 : scale;
                } else {
                    scale = 0.0f;
                }
            }
        } else {
            if (scale > 1.0f) {
            } else {
                scale = 0.0f;
            }
        }

        if (scale != 0.0f) {
            // Rotation is posted after scaling, so the ratios above are measured on the unrotated
            // bitmap.
            scale = 1.0f / scale;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(bitmapDegree);

            // 下面用上面调好的matrix创建新的图片
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, w, h, matrix, true);
        }
        return myBitmap;
    }

    /**
     * Square bitmaps, and bitmaps already within both bounds, are returned unchanged. With flag
     * true the crop is centered horizontally when the bitmap is wider than the bound, and
     * vertically otherwise.
     */
    private static Bitmap getCutBitmap(Bitmap myBitmap, int width, int height, boolean flag, int bitmapDegree) {
        int w = myBitmap.getWidth();
        int h = myBitmap.getHeight();
        if (w == h) {// 正方形的不需要做处理
            return myBitmap;
        }
        float scale = (w * 1.0f) / width;
        float scale1 = (h * 1.0f) / height;
        if (scale > 1.0f || scale1 > 1.0f) {
        } else {
            return myBitmap;
        }
        int cropX = 0;
        int cropY = 0;
        if (flag) {// 居中截取
            if (w <= width) {
                cropY = (h - height) / 2;
            } else {
                cropX = (w - width) / 2;
            }
        }

        // Clamping keeps the region inside the bitmap, because createBitmap throws for a region
        // that goes past an edge.
        w = (width < w) ? width : w; // 防止出现bitmap不够宽，高的问题
        h = (height < h) ? height : h;

        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(bitmapDegree);

        myBitmap = Bitmap.createBitmap(myBitmap, cropX, cropY, w, h, null, true);
        return myBitmap;
    }

    /**
     * I/O errors are logged, not thrown. The bitmap is recycled in finally, so callers must not
     * draw it afterwards.
     */
    private static void imageComprese(String savePath, Bitmap myBitmap) {
        OutputStream bos = null;
        try {
            File saveFile = new File(savePath);
            createParentDirs(saveFile);
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        } catch (IOException e) {
            LogUtils.error("error.out", "", e);
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                myBitmap.recycle();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Creates any necessary but nonexistent parent directories of this file. It is a no-op if this file has no
     * parent or if the parent already exists. Otherwise it creates the parent and its ancestors if necessary.
     */
    private static void createParentDirs(File file) {
        File parent = file.getParentFile();

        if (parent == null || (parent.exists() && parent.isDirectory())) {
            return;
        }
        parent.mkdirs();
    }

}
