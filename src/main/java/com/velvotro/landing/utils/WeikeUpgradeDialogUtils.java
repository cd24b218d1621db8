/*
 * Shows an update prompt and reports taps through its two listener interfaces, passing the tapped
 * button view, the dialog and which. When compulsory, only the update button exists, and
 * setCancelable(false) keeps the Back key and outside taps from closing the prompt.
 */
package com.velvotro.landing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 版本更新提示框，强制更新时没有取消按钮且不能关闭
 */
public abstract class WeikeUpgradeDialogUtils {

    public interface OkOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    public interface CancelOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    public static void show(Activity activity, String versionName, String content, boolean compulsory,
                            final OkOnclickListner okListener, final CancelOnclickListner cancelListener) {
        // Returns silently when there is no activity or it is finishing, so no window is attached
        // to an activity that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 v" + versionName)
                .setMessage(content)
                .setCancelable(!compulsory)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button view is looked up from the dialog when tapped. AlertDialog
                        // closes itself after this listener returns, even when compulsory.
                        okListener.onClick(((AlertDialog) dialog).getButton(which), dialog, which);
                    }
                });
        if (!compulsory) {
            // Added only when not compulsory, so cancelListener is used only then and may be null
            // in compulsory mode.
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelListener.onClick(((AlertDialog) dialog).getButton(which), dialog, which);
                }
            });
        }
        builder.show();
    }
}
