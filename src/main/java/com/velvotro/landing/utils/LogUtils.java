/*
 * Thin wrapper over android.util.Log where each level checks its own ApplicationConfigHelper
 * switch on every call before writing. The debug and error overloads funnel into the versions that
 * take a Throwable, so each switch is checked in one place.
 */
package com.velvotro.landing.utils;

import android.util.Log;

import com.velvotro.landing.helper.ApplicationConfigHelper;

/**
 * 日志工具类，各级别由ApplicationConfigHelper的开关控制
 */
public abstract class LogUtils {

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (ApplicationConfigHelper.isAllowD()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void info(String tag, String msg) {
        if (ApplicationConfigHelper.isAllowI()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (ApplicationConfigHelper.isAllowW()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, Throwable t) {
        // The Throwable's message becomes the log text; a null Throwable logs "null" with no stack
        // trace.
        error(tag, t == null ? null : t.getMessage(), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (ApplicationConfigHelper.isAllowE()) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
