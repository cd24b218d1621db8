/*
 * Wraps android.util.Log: debug lines are written only while the static DEBUG switch is true, and
 * error lines always.
 */
package com.selmelia.jyt.tool.utils;

import android.util.Log;

public class LogUtils {

    public static boolean DEBUG = true;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null msg into "null", so Log never gets a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable e) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg), e);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, "", e);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
