/*
 * Reads device facts: whether this app's process runs in the foreground, judged from the running
 * process list, and the device's Android id.
 */
package com.selmelia.jyt.tool.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

public class DeviceUtils {

    /** True when no activity of this app is in the foreground. */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // No ActivityManager, or no process list, is taken as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named like the package counts; other processes of the app are
            // passed over, and when none matches, the app counts as background.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /** The device's Android id; "" when there is none. */
    public static String readDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
