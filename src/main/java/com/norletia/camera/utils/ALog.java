/*
 * Thin wrappers over android.util.Log at debug level: one takes a ready message, the other joins
 * mixed arguments into one.
 */
package com.norletia.camera.utils;

import android.util.Log;

/**
 * Debug logging of the camera library.
 */
public class ALog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs the arguments joined by spaces; a Throwable argument is logged with its stack trace.
     */
    public static void dTag(String tag, Object... args) {
        StringBuilder msg = new StringBuilder();
        Throwable throwable = null;
        // Example: dTag(tag, "open", 3, ex) logs "open 3" with the stack trace of ex. With several
        // Throwables only the last is kept; with none, null is passed.
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
            } else {
                msg.append(msg.length() == 0 ? "" : " ").append(arg);
            }
        }
        Log.d(tag, msg.toString(), throwable);
    }
}
