/*
 * Sets or clears the launcher icon badge through three separate launcher mechanisms.
 * OSUtils.getRomType decides whether the two ROM-specific methods act at all. resetBadgeCount
 * instead broadcasts the badge-update action, which any launcher listening for it may apply.
 * Failures in the ROM-specific paths are caught and only logged, so callers never see an exception
 * from them.
 */
package com.velvotro.landing.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 桌面图标角标
 */
public abstract class BadgeUtils {

    private static final String TAG = BadgeUtils.class.getSimpleName();

    /**
     * OPPO桌面的角标数，其它系统忽略
     */
    public static void setOppoBadgeCount(Context context, int count) {
        if (OSUtils.getRomType() != OSUtils.ROM_TYPE.OPPO) {
            return;
        }
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", count);
            // ContentResolver.call to the launcher's badge provider; a missing provider or a
            // refused call is caught below and only logged.
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
        } catch (Exception e) {
            LogUtils.debug(TAG, "OPPO角标设置失败：" + e.getMessage());
        }
    }

    /**
     * 清除角标（支持BADGE_COUNT_UPDATE广播的桌面）
     */
    public static void resetBadgeCount(Context context) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launcher activity's class name is added only when a launch intent with a component
        // exists; otherwise the broadcast is sent without it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    /**
     * 后台收到消息时，小米系统在通知上标记一条未读
     */
    public static void setBadgeCountInBackground(Context context, Notification notification, String clientId) {
        if (OSUtils.getRomType() != OSUtils.ROM_TYPE.MIUI) {
            return;
        }
        try {
            // Reflection on a field and method found only on the matching ROM's Notification.
            // Elsewhere the lookup throws and lands in the catch. The count set is always 1, not a
            // running total.
            Object extra = notification.getClass().getDeclaredField("extraNotification").get(notification);
            extra.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extra, 1);
        } catch (Exception e) {
            LogUtils.debug(TAG, "小米角标设置失败：" + clientId);
        }
    }
}
