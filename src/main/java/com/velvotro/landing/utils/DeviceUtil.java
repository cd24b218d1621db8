/*
 * Keeps one device identifier in the .device_id file under Constants.APP_DIR so it can be read
 * back later. getDeviceId takes ANDROID_ID, or a random UUID when that is empty, and stores it
 * through saveDeviceID. readDeviceID returns the stored text or null. Read and write failures are
 * logged and never thrown.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.provider.Settings;

import com.velvotro.landing.common.Constants;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 设备唯一标识，缓存在APP_DIR下的文件中，卸载重装后仍可读回
 */
public abstract class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    private static File getIdFile() {
        return new File(Constants.APP_DIR, ".device_id");
    }

    /**
     * 读取文件缓存的标识，没有时返回null
     */
    public static String readDeviceID(Context context) {
        File file = getIdFile();
        try {
            // A missing file gives null. trim drops surrounding whitespace, so a trailing newline
            // in the file is not part of the returned identifier.
            return file.exists() ? org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8").trim() : null;
        } catch (IOException e) {
            LogUtils.error(TAG, "读取设备标识失败", e);
            return null;
        }
    }

    public static void saveDeviceID(String deviceId, Context context) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(getIdFile(), deviceId, "UTF-8");
        } catch (IOException e) {
            LogUtils.error(TAG, "保存设备标识失败", e);
        }
    }

    /**
     * 生成新的设备标识（ANDROID_ID，取不到时用随机UUID）并写入文件缓存
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            // A UUID string has 36 characters with four dashes, so this leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // Every call overwrites the stored file, even when it already holds an identifier.
        saveDeviceID(id, context);
        return id;
    }
}
