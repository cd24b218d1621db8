/*
 * Bitmap helpers for saving to files, fitting a launch image to the screen, recompressing image
 * files, saving under a size limit, and converting a bitmap to NV21 YUV bytes. Most failures are
 * caught, then logged or reported through a boolean result instead of being thrown. Methods that
 * decode or derive bitmaps recycle them once they are done. The YUV path also recycles the bitmap
 * it is given, so callers must not use it afterwards. File-writing methods create missing parent
 * directories before opening the output stream.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BitmapUtils {

    /**
     * True only when both paths are non-null and the copy did not throw; a null path returns false
     * without logging.
     */
    public static boolean savePicCache2FileName(String cacheFile,
                                              String destFile) {
        boolean savePicCacheSuccess = false;
        try {
            if (destFile != null && cacheFile != null) {
                FileUtils.copyFile(cacheFile, destFile);
                savePicCacheSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.error("error.out", "存储Bitmap到[" + destFile + "]路径下异常", e);
        }
        return savePicCacheSuccess;
    }

    public static boolean saveBitmap2FileName(Bitmap bitmap,
            String destFile) {
        boolean saveBitmapSuccess = false;
        try {
            if (destFile != null && bitmap != null) {
                // Encodes losslessly to PNG in memory, then writes the whole array; commons-io
                // creates the parent directories of the target file.
                byte[] bitmapBytes = Bitmap2Bytes(bitmap);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(
                        destFile), bitmapBytes);
                saveBitmapSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.error("error.out", "存储Bitmap到[" + destFile + "]路径下异常", e);
        }

        return saveBitmapSuccess;
    }

    /**
     * Scales a resource image to fill the screen along its longer side, then centre-crops it to
     * the screen size. Example: a 1080x1920 screen and a 1000x1000 image give scale 1.92, so
     * 1920x1920, then a crop at x=420 of 1080x1920. A 500x1000 image scales to 960x1920. The crop
     * x is clamped to 0 and the width to 960, so the result can be narrower than the screen.
     */
    public static Bitmap getLaunchBitmap(Context applicationContext,
            int bitmapId) {
        if (bitmapId == 0 || applicationContext == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(
                applicationContext.getResources(), bitmapId);
        if (bitmap == null) {
            return null;
        }
        Bitmap origBitmap = bitmap;

        float targetW = DisplayUtils.getDisplayMetrics().widthPixels;
        float targetH = DisplayUtils.getDisplayMetrics().heightPixels;
        float oriW = bitmap.getWidth();
        float oriH = bitmap.getHeight();
        float resizeScale = 1.0f;
        // 由于提供的图片长宽可能不是1：1的匹配问题，此处按手机的最低密度，然后进行剪裁最适合手机的闪屏图片
        if (targetH > targetW) {
            resizeScale = targetH / oriH;
        } else {
            resizeScale = targetW / oriW;
        }

        // A non-positive scale, for example from a zero display metric, falls back to 1 so the
        // matrix stays valid.
        if (resizeScale <= 0) {
            resizeScale = 1.0f;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(resizeScale, resizeScale);

        bitmap = Bitmap.createBitmap(origBitmap, 0, 0, (int) oriW, (int) oriH,
                matrix, true);
        if (bitmap == null) {
            origBitmap.recycle();
            return null;
        }
        oriW = bitmap.getWidth();
        oriH = bitmap.getHeight();
        int cropX = Math.max(0, (int) ((oriW - targetW) / 2.0f));
        int cropY = Math.max(0, (int) ((oriH - targetH) / 2.0f));

        bitmap = Bitmap.createBitmap(bitmap, cropX, cropY,
                (int) Math.min(targetW, oriW), (int) Math.min(targetH, oriH), null, true);
        // The decoded source is recycled only here and on the failure branch, after both derived
        // bitmaps have been made from it.
        origBitmap.recycle();
        return bitmap;
    }
    
    
    /**
     * @param fromPath 被压缩的图片路径
     * @param toPath 压缩后的图片路径
     * @param format png/jpeg/webp
     * @param quality 0-100
     */
    public static boolean compress(String fromPath, String toPath,
            Bitmap.CompressFormat format, int quality) {
        try {
            boolean compressSuccess = false;
            // Quality outside 0..100 returns false before any file is decoded or written.
            if (quality < 0 || quality > 100) {
                return compressSuccess;
            }
            Bitmap fromBitmap = BitmapFactory.decodeFile(fromPath);
            if (fromBitmap == null) {
                return compressSuccess;
            }
            OutputStream stream = null;
            try {
                File toFile = new File(toPath);
                createParentDirs(toFile);
                stream = new BufferedOutputStream(new FileOutputStream(toFile));
                fromBitmap.compress(format, quality, stream);
                compressSuccess = true;
            } catch (IOException e) {
                LogUtils.error("error.out", "", e);
            } finally {
                // The decoded source is recycled whether or not writing succeeded, and the stream
                // is flushed before close.
                if (fromBitmap != null) {
                    fromBitmap.recycle();
                }

                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException e) {
                      // ignore
                    }
                }
            }
            
            return compressSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveBitmap2FileName(Bitmap bitmap, String destFile,
            int maxWidth, int maxHeigth) {
        if (destFile == null || bitmap == null) {
            return;
        }
        Bitmap newBitmap = bitmap;
        int height = newBitmap.getHeight();
        int width = newBitmap.getWidth();

        // Bitmaps already within both bounds are written at their original size.
        if (!(width <= maxWidth && height <= maxHeigth)) {
            // 计算缩放比例
            float scaleWidth = 1;
            float scaleHeight = 1;
            float scale;
            // Uses the smaller of the two ratios so both dimensions fit while the aspect ratio is
            // kept. Example: 2000x1000 with a maximum of 800x800 gives ratios 0.4 and 0.8. The
            // scale is therefore 0.4, producing 800x400.
            if (((float) maxWidth / (float) width) > ((float) maxHeigth / (float) height)) {
                scale = scaleHeight = (float) maxHeigth / (float) height;
                scaleWidth = scale;
            } else {
                scale = scaleWidth = (float) maxWidth / (float) width;
                scaleHeight = scale;
            }

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width, height,
                    matrix, true);

        }
        OutputStream stream = null;
        try {
            File toFile = new File(destFile);
            createParentDirs(toFile);
            stream = new BufferedOutputStream(new FileOutputStream(toFile));
            // PNG is lossless, so the quality value of 70 has no effect on the output.
            newBitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
        } catch (IOException e) {
            LogUtils.error("error.out", "", e);
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void createParentDirs(File toFile) {
        File parent = toFile.getParentFile();
        // The result of mkdirs is ignored; a failure surfaces when the FileOutputStream is opened.
        if (!parent.exists() || !parent.isDirectory()) {
            parent.mkdirs();
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static byte[] getBitmapYUVBytes(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap == null) {
            return result;
        }

        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        int[] argb = new int[inputWidth * inputHeight];
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        // Odd sizes are rounded up to even so the buffer has room for the VU pairs written at even
        // rows and columns.
        int requiredWidth = inputWidth % 2 == 0 ? inputWidth : inputWidth + 1;
        int requiredHeight = inputHeight % 2 == 0 ? inputHeight
                : inputHeight + 1;
        // Y平面按原尺寸，VU平面按补齐为偶数后的尺寸
        result = new byte[requiredWidth * requiredHeight / 2 + inputWidth * inputHeight];
        encodeYUV420SP(result, argb, inputWidth, inputHeight);
        // The input bitmap is recycled here, so it is unusable once this method returns.
        bitmap.recycle();
        
        return result;
    }

    /**
     * RGB转YUV420sp
     * 
     * @param yuv420sp
     *            inputWidth * inputHeight * 3 / 2
     * @param argb
     *            inputWidth * inputHeight
     */
    private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width,
            int height) {
        // Y bytes fill the first width*height entries in row order. Interleaved V,U pairs follow,
        // starting at frameSize.
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int a = (argb[index] & 0xff000000) >> 24;
                // a is not used obviously
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                /**
                 * NV21 has a plane of Y and interleaved planes of VU each
                 * sampled by a factor of 2 meaning for every 4 Y pixels there
                 * are 1 V and 1 U. Note the sampling is every other pixel
                 * AND every other scanline.
                 */
                Y = Math.max(0, Math.min(Y, 255));
                U = Math.max(0, Math.min(U, 255));
                V = Math.max(0, Math.min(V, 255));

                yuv420sp[yIndex++] = (byte) Y;
                // Each 2x2 block takes its chroma from its top-left pixel only, without averaging;
                // odd rows add no VU bytes.
                if ((j % 2 == 0) && (i % 2 == 0)) {
                    yuv420sp[uvIndex++] = (byte) V;
                    yuv420sp[uvIndex++] = (byte) U;
                }
                index++;
            }
        }
    }
}
