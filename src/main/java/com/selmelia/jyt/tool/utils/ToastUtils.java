/*
 * Shows short or long toasts, showing them at once or posting them to the main thread depending on
 * the caller's looper.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: off the main thread the toast is posted to the main looper.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void displayTextShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Does the same as displayTextShort, thread check included.
     */
    public static void displayTextShort2Ui(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Always posts, even when called on the handler's own thread, so the toast appears after the
     * current message; a null handler means the main thread.
     */
    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        (handler != null ? handler : MAIN).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // On the main thread the given context is used directly. Elsewhere, the posted toast is
        // built from the application context.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), text, duration).show();
                }
            });
        }
    }
}
