/*
 * Registers one broadcast receiver for a list of actions, and unregisters it without failing when
 * it was never registered. registerReceiver puts every action into a single filter, so one
 * receiver handles them all, and unregisterReceiver is the matching call when the owner goes away.
 */
package com.velvotro.landing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        // With no actions the filter stays empty and the receiver matches no broadcast.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The flag form of the call is used only from API level 33 up; older levels use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            // 只接收本应用和系统发出的广播
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 注销接收者，未注册时忽略
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered, or was already unregistered, throws
        // IllegalArgumentException, so catching it makes repeated calls harmless and only logs.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.debug("ReceiverUtils", "接收者未注册");
        }
    }
}
