/*
 * Reports Home-key presses by listening for the system's close-system-dialogs broadcast and
 * reading its reason extra. startWatch registers a single receiver through ReceiverUtils, and
 * stopWatch unregisters it and clears the field. A watcher can therefore be started again after
 * stopping. The listener is read on each broadcast, so it can be set or replaced while watching.
 */
package com.velvotro.landing.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvotro.landing.utils.ReceiverUtils;

/**
 * Home键监听：系统关闭对话框的广播，reason为homekey（按Home键）或recentapps（长按Home键）
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private OnHomePressedListener listener;
    /**
     * Non-null exactly while a receiver is registered; this guards against registering twice and
     * unregistering twice.
     */
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    /**
     * 开始监听，已在监听时不重复注册
     */
    public void startWatch() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts without a reason, or arriving before a listener is set, are dropped.
                if (listener == null || reason == null) {
                    return;
                }
                // homekey maps to onHomePressed and recentapps to onHomeLongPressed; any other
                // reason is ignored.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    listener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    listener.onHomeLongPressed();
                }
            }
        };
        ReceiverUtils.registerReceiver(context, receiver, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void stopWatch() {
        if (receiver != null) {
            ReceiverUtils.unregisterReceiver(context, receiver);
            // Cleared so that a later startWatch registers a new receiver.
            receiver = null;
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
