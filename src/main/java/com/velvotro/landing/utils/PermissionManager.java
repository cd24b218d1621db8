/*
 * Checks runtime permissions through ContextCompat and requests only the missing ones through
 * ActivityCompat. The outcome arrives later in the activity's onRequestPermissionsResult under the
 * given request code. A false return means a request was started, not that anything was refused.
 */
package com.velvotro.landing.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public abstract class PermissionManager {

    /**
     * 都已授予时返回true，否则用requestCode申请未授予的权限并返回false
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<String>();
        // Permissions already granted are skipped, so the system dialog asks only for the rest;
        // duplicates in the input stay in the list.
        for (String permission : permissions) {
            if (!isAllowed(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // An empty input array also returns true without any request.
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * 启动时必需的存储权限，请求码999
     */
    public static boolean requestNecessaryPermission(Activity activity) {
        // Read and write storage are requested together under code 999.
        return requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 999);
    }

    /**
     * 读取存储权限，请求码3
     */
    public static boolean readExternalPermission(Activity activity) {
        return requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    }

    public static boolean isAllowed(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Same check as isAllowed.
        return isAllowed(context, permission);
    }
}
