/*
 * Both entry points first store the count, clamped at zero, under a key built from the saved
 * unique key and whether the ROM is MIUI, and then display it. setBadgeCount writes the count into
 * the notification's extraNotification through reflection on MIUI and sends the badge broadcast
 * elsewhere. setAllBadgeCount and resetBadgeCount only broadcast, so on MIUI they just store the
 * count.
 */
package com.selmelia.jyt.sdk.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.OSUtils;

/**
 * The unread count on the launcher icon. The count is kept in preferences (per unique key on
 * MIUI) and shown through the launcher's badge broadcast; on MIUI through the notification.
 */
public class BadgeUtils {

    private static final String TAG = BadgeUtils.class.getSimpleName();

    public static void resetBadgeCount(Context context) {
        setAllBadgeCount(context, 0);
    }

    /** The total unread count, shown without a notification. */
    public static void setAllBadgeCount(Context context, int count) {
        saveCount(context, count);
        if (!isMiui()) {
            sendBadgeBroadcast(context, count);
        }
    }

    /** The unread count that goes with a notification just posted. */
    public static void setBadgeCount(Context context, int count, Notification notification) {
        saveCount(context, count);
        if (isMiui()) {
            try {
                // Reflection looks up extraNotification and setMessageCount by name. If either is
                // missing, the exception is caught and logged, so the count is still saved but not
                // shown.
                Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotification, count);
            } catch (Exception e) {
                LogUtils.debug(TAG, "MIUI badge: " + e);
            }
        } else {
            sendBadgeBroadcast(context, count);
        }
    }

    private static boolean isMiui() {
        return AppConstants.getRomType() == OSUtils.ROM_TYPE.MIUI;
    }

    private static void saveCount(Context context, int count) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        String key = PreferenceConstants.getBadgeCount(preferenceModel.getString(PreferenceConstants.UNIQUE_KEY, null), isMiui());
        // Negative counts are stored as 0; for example, -3 is stored as 0.
        preferenceModel.putInt(key, Math.max(count, 0));
    }

    private static void sendBadgeBroadcast(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no class name to put in the broadcast, so nothing is
        // sent.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
