/*
 * Shows toasts from any thread by sending them to the main looper through the shared MAIN handler.
 * displayTextShort and displayTextLong show at once on the main thread and post otherwise.
 * displayTextShort2Handler always posts, so even a caller on the main thread sees the toast only
 * after the current message finishes. showTosatWithImage builds a centred icon-and-text view in
 * code and always posts.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示工具类，任何线程都可调用，提示总在主线程显示
 */
public abstract class ToastUtils {

    /**
     * Bound to the main looper at class load, so worker threads can post through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void displayTextShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * The toast is created on the thread that owns the handler's looper.
     */
    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void displayTextShort2Ui(Context context, String text) {
        displayTextShort2Handler(context, text, MAIN);
    }

    /**
     * 带图标的居中提示
     */
    public static void showTosatWithImage(final Context context, final String text, final int drawableId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                // 20 dp of padding on every side, converted to pixels.
                int padding = (int) DisplayUtils.getPxByDp(20);
                layout.setPadding(padding, padding, padding, padding);
                // 0xCC is 204 of 255 alpha, so the background is black at about 80% opacity; the
                // text colour below is opaque white.
                layout.setBackgroundColor(0xCC000000);
                ImageView image = new ImageView(context);
                image.setImageResource(drawableId);
                layout.addView(image);
                TextView textView = new TextView(context);
                textView.setTextColor(0xFFFFFFFF);
                textView.setText(text);
                layout.addView(textView);
                // A toast made with new Toast shows the view passed to setView in place of the
                // default text layout.
                Toast toast = new Toast(context);
                // Zero x and y offsets put the toast in the exact centre of the screen.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    private static void show(final Context context, final String text, final int duration) {
        // Comparing loopers tells whether the caller is already on the main thread; if so, the
        // toast shows without waiting for a posted message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
