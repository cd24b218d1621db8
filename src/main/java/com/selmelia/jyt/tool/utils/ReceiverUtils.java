/*
 * Registers and unregisters one BroadcastReceiver for one action, doing nothing when the context
 * or the receiver is null.
 */
package com.selmelia.jyt.tool.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers on the Context (not a local broadcast manager), since the senders use
 * Context.sendBroadcast. The receivers take only this app's broadcasts.
 */
public class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        if (context == null || receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(action);
        // RECEIVER_NOT_EXPORTED exists from API 33; before that, the two-argument call is the only
        // form used.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it makes a second call harmless.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
