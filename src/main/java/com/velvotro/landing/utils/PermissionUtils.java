/*
 * Helpers around the permission flow: starting a request through PermissionManager, judging the
 * grantResults array from onRequestPermissionsResult, and showing a long toast that names the
 * refused permissions.
 */
package com.velvotro.landing.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public abstract class PermissionUtils {

    /**
     * 已有全部权限时返回true，否则申请并返回false，结果在onRequestPermissionsResult的requestCode中返回
     */
    public static boolean checkAndApplyfPermissionActivity(Activity activity, String[] permissions, int requestCode) {
        return PermissionManager.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 申请结果是否全部授予
     */
    public static boolean checkPermission(int[] grantResults) {
        // Empty results count as not granted; Android delivers an empty array when the request is
        // cancelled.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示用户哪些权限被拒绝
     */
    public static void showPermissionsToast(Activity activity, String[] permissions) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            if (names.length() > 0) {
                // Names are joined with the Chinese enumeration comma.
                names.append("、");
            }
            names.append(getName(permission));
        }
        ToastUtils.displayTextLong(activity, "您拒绝了" + names + "权限，请在设置中手动开启");
    }

    private static String getName(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return "定位";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return "录音";
        } else if (permission.contains("EXTERNAL_STORAGE")) {
            return "存储";
        }
        // Any other permission is shown by its full permission string.
        return permission;
    }
}
