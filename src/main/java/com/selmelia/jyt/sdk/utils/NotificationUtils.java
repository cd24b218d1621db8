/*
 * Clears this app's notifications through a NotificationManager that is fetched once, at class
 * load, from JytApplication's context. On devices whose manufacturer matches, it also asks
 * MiPushClient to clear its notifications.
 */
package com.selmelia.jyt.sdk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.JytApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

public class NotificationUtils {
    private static NotificationManager notificationMgr = ((NotificationManager) JytApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
    
    public static void cancelAllNotification() {
        try {
            notificationMgr.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The manufacturer name is compared case-insensitively.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            MiPushClient.clearNotification(JytApplication.getContext());
        }
    }
    
    /**
     * Cancels the notification tagged with deviceToken under a fixed id. An empty or null token
     * does nothing. Exceptions from the cancel are printed, not rethrown.
     */
    public static void cancelNotification(String deviceToken) {
        if(Validators.isEmpty(deviceToken)) {
            return;
        }
        try {
            notificationMgr.cancel(deviceToken, 1314312973);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            MiPushClient.clearNotification(JytApplication.getContext());
        }
    }
}
