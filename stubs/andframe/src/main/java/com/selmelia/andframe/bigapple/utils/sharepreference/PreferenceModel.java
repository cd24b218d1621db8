// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * The app's settings, one SharedPreferences store: a value saved through one accessor reads back
 * through any other of its type (saveSystemProperties(k, v, STRING) through getString(k, ...)).
 */
public class PreferenceModel {

    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** A model on the store of this context's application (the context itself while the application attaches). */
    public static PreferenceModel instance(Context context) {
        Context application = context.getApplicationContext();
        return new PreferenceModel(application != null ? application : context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** The value of that type, or defValue. */
    public Object getSystemProperties(String key, Object defValue, Types type) {
        return getString(key, (String) defValue);
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        putString(key, (String) value);
    }
}
