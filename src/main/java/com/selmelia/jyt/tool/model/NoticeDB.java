/*
 * Stores one user's settings in a SharedPreferences file named after the user id, so each user's
 * values stay apart. Every getter reads that file and every setter writes to it with apply.
 */
package com.selmelia.jyt.tool.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of one user (notice switches, versions, drafts), kept in that user's own preferences.
 */
public class NoticeDB {

    private static final String PHOTO_URL = "photo.url";

    private final SharedPreferences preferences;

    public NoticeDB(Context context, String userId) {
        // The same userId gives the same file, so a second NoticeDB for one user sees the first
        // one's writes.
        preferences = context.getSharedPreferences("notice_db_" + userId, Context.MODE_PRIVATE);
    }

    /** 0 when not set. */
    public long getLongValue(String key) {
        return preferences.getLong(key, 0);
    }

    public void setLongValue(String key, long value) {
        // apply changes the value in memory at once and writes the file in the background, so a
        // get right after this already sees the new value.
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Path of the last photo taken. */
    public String getPhotoUrl() {
        return preferences.getString(PHOTO_URL, null);
    }

    public void setPhotoUrl(String photoUrl) {
        preferences.edit().putString(PHOTO_URL, photoUrl).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
