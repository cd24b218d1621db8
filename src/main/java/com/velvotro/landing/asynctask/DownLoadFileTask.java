/*
 * Downloads a URL to a local file on a background thread and reports true or false to a
 * DownloadListener on the main thread. The first Params holds the remote URL and the second the
 * target path, both in their url field. The context passed to the constructor is not kept.
 */
package com.velvotro.landing.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.velvotro.landing.entity.Params;
import com.velvotro.landing.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：execute(new Params(下载地址), new Params(本地保存路径))
 */
public class DownLoadFileTask extends AsyncTask<Params, Void, Boolean> {

    private static final String TAG = DownLoadFileTask.class.getSimpleName();

    /**
     * 12000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 1000 * 12;

    private final DownloadListener listener;

    public DownLoadFileTask(Context context, DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Params... params) {
        // Created before the try block so the catch can delete a partly written file.
        File file = new File(params[1].getUrl());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0].getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, such as 206 or 404, returns false before the output
            // stream is opened, so an existing file at the path is left untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.error(TAG, "下载失败，responseCode：" + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Runs even if the copy throws; that exception then reaches the outer catch, which
                // deletes the partial file.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            LogUtils.error(TAG, "下载失败：" + params[0].getUrl(), e);
            // Removes a truncated file so the target path does not hold half a download; the
            // result of delete is not checked.
            file.delete();
            return false;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null listener is allowed; the result is then dropped.
        if (listener == null) {
            return;
        }
        if (success) {
            listener.downloadSuccess();
        } else {
            listener.downloadFail();
        }
    }

    public interface DownloadListener {
        void downloadSuccess();

        void downloadFail();
    }
}
