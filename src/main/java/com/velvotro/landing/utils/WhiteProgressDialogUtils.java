/*
 * Reuses ProgressDialogUtils's behaviour through one shared instance, with NewWhiteProgressDialog
 * as the dialog it creates.
 */
package com.velvotro.landing.utils;

import android.app.Dialog;
import android.content.Context;

import com.velvotro.landing.view.NewWhiteProgressDialog;

/**
 * 白色样式的载入提示框
 */
public class WhiteProgressDialogUtils extends ProgressDialogUtils {

    private static final WhiteProgressDialogUtils INSTANCE = new WhiteProgressDialogUtils();

    public static WhiteProgressDialogUtils instance(Context context) {
        // Each call replaces the inherited context on the single shared INSTANCE, so later calls
        // use the most recent caller's context.
        INSTANCE.context = context;
        return INSTANCE;
    }

    @Override
    protected Dialog createDialog(Context context, String message) {
        return new NewWhiteProgressDialog(context, message);
    }
}
