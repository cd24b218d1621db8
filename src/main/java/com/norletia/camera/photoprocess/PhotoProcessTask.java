/*
 * Runs the work off the main thread. doInBackground decodes the JPEG bytes from ProcessParam,
 * rotates the bitmap by param.rotation and writes it as a JPEG temp file in the cache directory.
 * It then picks a crop quad and, when auto crop is on, crops with it. Any failure, including empty
 * or undecodable data, yields null, and onPostExecute then calls the callback's fail method on the
 * main thread, or its success method with the result.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.norletia.camera.listener.PhotoProcessTaskCallBack;
import com.norletia.camera.utils.ALog;
import com.norletia.camera.utils.AUtils;
import com.norletia.camera.utils.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Turns a taken JPEG upright, saves it, settles the crop quad and, with auto crop, rectifies it.
 */
public class PhotoProcessTask extends AsyncTask<ProcessParam, Void, ProcessResult> {
    private final PhotoProcessTaskCallBack callBack;

    public PhotoProcessTask(PhotoProcessTaskCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected ProcessResult doInBackground(ProcessParam... params) {
        // Only the first ProcessParam is processed.
        ProcessParam param = params[0];
        try {
            if (param.data == null || param.data.length == 0) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(param.data, 0, param.data.length);
            if (bitmap == null) {
                return null;
            }
            // A rotation that is a multiple of 360, including 0, skips the copy; -90 gives -90 %
            // 360 = -90, so it does rotate.
            if (param.rotation % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(param.rotation);
                Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return its source, so the source is recycled only when a new
                // bitmap was made. Recycling a source that is also the result would leave nothing
                // usable.
                if (upright != bitmap) {
                    bitmap.recycle();
                }
                bitmap = upright;
            }

            ProcessResult result = new ProcessResult();
            // The temp name is unique within the cache directory. The file is not deleted here,
            // and the caller reaches it through orgPath.
            File file = File.createTempFile("photo_", ".jpg", AUtils.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                // The finally block closes the stream even if compress throws; that exception then
                // reaches the catch and the task yields null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            result.orgPath = file.getAbsolutePath();

            // The camera's quad is used when it lies in the upright picture; else detect again.
            CroppingQuad quad = param.baseQuad;
            // A missing baseQuad also triggers detection on the upright bitmap.
            if (quad == null || !fits(quad, bitmap.getWidth(), bitmap.getHeight())) {
                quad = PhotoUtil.getCroppingQuad(bitmap);
            }
            result.croppingQuad = quad;
            if (param.isAutoCrop) {
                // If detection returned null, toFloatArray throws, and the catch turns that into a
                // null result.
                result.cropBitmap = PhotoUtil.cropQuad(bitmap, quad.toFloatArray(), 0, param.photoProcessMode);
            }
            return result;
        } catch (Exception e) {
            // Logs and returns null, so onPostExecute reports failure.
            ALog.dTag("PhotoProcessTask", "process failed", e);
            return null;
        }
    }

    /**
     * Each corner must lie within the frame, with one pixel of slack on every side. With width
     * 100, x may be from -1 to 101, so 101.5 fails.
     */
    private static boolean fits(CroppingQuad quad, int width, int height) {
        float[] points = quad.toFloatArray();
        for (int i = 0; i < points.length; i += 2) {
            if (points[i] < -1 || points[i] > width + 1 || points[i + 1] < -1 || points[i + 1] > height + 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(ProcessResult result) {
        if (result == null) {
            callBack.onProcessFail();
        } else {
            callBack.onProcessSuccess(result);
        }
    }
}
