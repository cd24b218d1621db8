/*
 * Downloads an update package on a new thread while a horizontal dialog shows the percentage.
 * Afterwards, on the UI thread, it closes the dialog and passes the file to
 * BaseActivityUtils.installApk. The one-element cancelled array is shared by the Cancel button,
 * the download loop and the final UI step. The button sets it, the loop throws on its next read,
 * and the final step then skips installing. A failed download deletes the partial file and sets
 * the flag as well.
 */
package com.velvotro.landing.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并显示进度，完成后打开安装界面。强制更新时不能取消
 */
public abstract class UpgradeProgressBarUtils {

    public interface CancelOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    public static void show(final Activity activity, final String url, final String outFilePath,
                            final CancelOnclickListner cancelListener, boolean compulsory) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        // An array is used because anonymous classes can only capture final locals, yet the flag
        // must change.
        final boolean[] cancelled = {false};
        dialog.setTitle("正在下载新版本");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // The Back key and outside taps never close it. Only Cancel (when not compulsory) or the
        // end of the download does.
        dialog.setCancelable(false);
        if (!compulsory) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    cancelled[0] = true;
                    // dialog.getButton(which) supplies the tapped negative button as the view
                    // argument.
                    cancelListener.onClick(dialog.getButton(which), d, which);
                }
            });
        }
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(outFilePath);
                try {
                    // If Cancel is pressed after the last chunk was read, nothing throws, but the
                    // UI step below still sees the flag and does not install.
                    download(url, file, dialog, cancelled);
                } catch (Exception e) {
                    LogUtils.error("UpgradeProgressBarUtils", "下载安装包失败", e);
                    // Removes the partial file so this path never installs an incomplete package.
                    file.delete();
                    // A cancel also lands here, as the InterruptedException from download, so the
                    // failure toast appears only for real errors.
                    if (!cancelled[0]) {
                        ToastUtils.displayTextShort(activity, "下载失败，请稍后重试");
                    }
                    // Marks the failure so the UI step below does not install.
                    cancelled[0] = true;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tapping an AlertDialog button already dismisses it, so after Cancel the
                        // dialog is no longer showing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!cancelled[0]) {
                            BaseActivityUtils.installApk(activity, new File(outFilePath));
                        }
                    }
                });
            }
        }).start();
    }

    private static void download(String url, File file, ProgressDialog dialog, boolean[] cancelled) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Returns -1 when the server sends no length. In that case the progress bar stays at 0 for
        // the whole download.
        int total = connection.getContentLength();
        file.getParentFile().mkdirs();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            // read returns -1 at end of stream. The buffer is never empty, so it never returns 0
            // here.
            while ((n = in.read(buf)) > 0) {
                // The flag is checked after each read, so a cancel takes effect within one more
                // chunk of up to 8192 bytes.
                if (cancelled[0]) {
                    throw new InterruptedException("取消下载");
                }
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // done is a long so done * 100 cannot overflow. For example, 5 MB done of 20
                    // MB gives 25.
                    dialog.setProgress((int) (done * 100 / total));
                }
            }
        } finally {
            // Runs on success, cancel and error alike, closing the file, the stream and then the
            // connection.
            out.close();
            in.close();
            connection.disconnect();
        }
    }
}
