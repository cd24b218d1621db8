/*
 * Reads a QR code from a local image. handleQrCodeFromLocal decodes the file at reduced size, and
 * decode feeds its pixels through zxing's HybridBinarizer and QRCodeReader with TRY_HARDER. Any
 * failure, including no code found or an unreadable file, gives null.
 */
package com.velvotro.landing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * 识别图片中的二维码（zxing）
 */
public abstract class QrCodeUtils {

    /**
     * 识别本地图片中的二维码，返回其内容，没有识别到时返回null
     */
    public static String handleQrCodeFromLocal(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the longer side divided by 1024, and BitmapFactory rounds it down to
        // a power of two. For example, 4000 px gives 3, which decodes at 2 (2000 px); anything
        // under 2048 px is decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        return decode(BitmapFactory.decodeFile(path, options));
    }

    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, in row order with a stride of width, as RGBLuminanceSource
        // expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            // zxing's not-found, checksum and format exceptions all end here as null.
            return null;
        }
    }
}
