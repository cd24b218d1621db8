/*
 * Decodes a QR code from a bitmap on a background thread and reports the text through success or
 * fail callbacks on the main thread. Unlike BaseHttpTask, it shows no dialog and never sets the
 * failure flag.
 */
package com.velvotro.landing.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.QrCodeUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 后台识别图片中的二维码，识别到时Results的object为二维码内容，否则回调失败
 */
public class DecodeQrAsyncTask extends AsyncTask<Bitmap, Void, Results> {

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    @Override
    protected Results doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap is decoded; any further arguments are ignored.
        String text = QrCodeUtils.decode(bitmaps[0]);
        // A null or empty result gives success false with an empty message. Success carries the
        // text as object and a null message.
        return Validators.isEmpty(text) ? new Results(false, "") : new Results(true, null, text);
    }

    @Override
    protected void onPostExecute(Results results) {
        // If the matching callback was never set, the result is dropped without notice.
        if (results.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(results);
        }
    }
}
