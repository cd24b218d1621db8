/*
 * Shared loading dialog. instance stores the caller's context in one static object and returns it,
 * show replaces any open dialog with a new one from createDialog, and dismiss posts the close to a
 * handler. Everything that touches dialog runs on the main thread through runOnMain or MAIN, so at
 * most one dialog exists at a time. The static overloads drive a caller-owned NewProgressDialog
 * instead of the shared one.
 */
package com.velvotro.landing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvotro.landing.view.NewProgressDialog;

/**
 * 载入提示框。同一时间只显示一个，可在任何线程调用，界面操作都在主线程执行
 */
public class ProgressDialogUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Single instance. Each instance(context) call overwrites context, so the most recent caller's
     * context is the one used.
     */
    private static final ProgressDialogUtils INSTANCE = new ProgressDialogUtils();

    Context context;
    private Dialog dialog;

    public static ProgressDialogUtils instance(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public void show(String message) {
        show(message, true);
    }

    public void show(final String message, final boolean cancelable) {
        // Captured now, so a later instance call made before the posted task runs does not change
        // which context shows the dialog.
        final Context showContext = context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Closes the previous dialog first, keeping only one on screen.
                dismissDialog();
                // A finishing activity cannot host a new window, so nothing is shown.
                if (showContext instanceof Activity && ((Activity) showContext).isFinishing()) {
                    return;
                }
                dialog = createDialog(showContext, message);
                dialog.setCancelable(cancelable);
                dialog.show();
            }
        });
    }

    /**
     * Subclasses can override this to supply a different dialog.
     */
    protected Dialog createDialog(Context context, String message) {
        return new NewProgressDialog(context, message);
    }

    public void dismiss(Context context) {
        // Always posted, even from the main thread, so it runs after tasks already queued, such as
        // a pending show.
        dismiss(MAIN, context);
    }

    public void dismiss(Handler handler, Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                // Dismissing after the owning window is gone throws IllegalArgumentException,
                // which is ignored here.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所属窗口已销毁
            }
        }
        // Cleared in every case, so the next show starts from an empty slot.
        dialog = null;
    }

    public static void show(final String message, final NewProgressDialog progressDialog) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
                // The title is set after the dialog is shown.
                progressDialog.setTitle(message);
            }
        });
    }

    public static void dismiss(Handler handler, final NewProgressDialog progressDialog, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when the given activity is already finishing.
                if (progressDialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    static void runOnMain(Runnable runnable) {
        // On the main thread the task runs immediately, so show takes effect at once; from other
        // threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
