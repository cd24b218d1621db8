/*
 * Wraps runtime permission checks: each request helper checks first and asks only when the
 * permission is missing.
 */
package com.selmelia.jyt.tool.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions. Each request method returns true when the permission is already granted;
 * otherwise it asks for it with its request code (record 1, read storage 3, camera 4) and
 * returns false.
 */
public class PermissionManager {

    public static boolean recordPermission(Activity activity) {
        return request(activity, Manifest.permission.RECORD_AUDIO, 1);
    }

    public static boolean readExternalPermission(Activity activity) {
        return request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 3);
    }

    public static boolean cameraPermission(Activity activity) {
        return request(activity, Manifest.permission.CAMERA, 4);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does the same as checkPermission, without asking.
     */
    public static boolean isAllowed(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /**
     * false means a request was started, not that the permission was refused; the answer comes
     * later to the activity's onRequestPermissionsResult with the same request code, where the
     * caller must try again.
     */
    private static boolean request(Activity activity, String permission, int requestCode) {
        if (checkPermission(activity, permission)) {
            return true;
        }
        // The system may answer at once without a dialog, for example after the user chose not to
        // be asked again.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
