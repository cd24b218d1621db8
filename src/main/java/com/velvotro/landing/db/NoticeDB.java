/*
 * Wraps one SharedPreferences file per user, named from the user id and user type, with typed
 * getters and setters keyed by strings. Each setter uses its own editor and calls commit, so the
 * value is written before the call returns. Getters without a default fall back to an empty
 * string, false or 0. deleteStartWith removes groups of keys by prefix.
 */
package com.velvotro.landing.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NoticeDB {
    SharedPreferences preferences;

	public NoticeDB(Context context, String userId, int userType) {

        if(Validators.isEmpty(userId)) {
            // An empty id is replaced with a fixed id so a file name can still be built; every
            // caller with an empty id shares that file.
            userId = "00000000000000000000000000000000";
        }
		// File name is userId_userType, e.g. id "abc" with type 2 opens "abc_2"; MODE_PRIVATE
		// limits access to this app.
		preferences = context.getSharedPreferences(userId+"_"+userType,
				Context.MODE_PRIVATE);
	}


    public void removeKey(String key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.commit();
    }
	public void setStringValue(String targetId, String val) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(targetId, val);
		edit.commit();
	}
	
	public String getStringValue(String targetId) {
		return preferences.getString(targetId, "");
	}

    public String getStringValue(String targetId, String defaltValue) {
        return preferences.getString(targetId, defaltValue);
    }
	
	public void setBooleanValue(String targetId, boolean val) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(targetId, val);
		edit.commit();
	}
	
	public boolean getBooleanValue(String targetId) {
		return preferences.getBoolean(targetId, false);
	}

    public boolean getBooleanValue(String targetId, boolean defaltValue) {
        return preferences.getBoolean(targetId, defaltValue);
    }

    public synchronized void setIntVal(String targetId, int value){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(targetId, value);
        edit.commit();
    }

    /**
     * Read-modify-write: with 3 stored and num 2 the key becomes 5, and a missing key starts at 0.
     * synchronized only excludes setIntVal and other addIntVal calls on this instance, not
     * setIntegerValue.
     */
    public synchronized void addIntVal(String targetId, int num){
		int currentNum = preferences.getInt(targetId, 0);

        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(targetId, currentNum += num);
        edit.commit();
    }

	public void setIntegerValue(String targetId, int val) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(targetId, val);
		edit.commit();
	}

	public int getIntegerValue(String targetId) {
		return preferences.getInt(targetId, 0);
	}

    public void setLongValue(String targetId, long val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(targetId, val);
        edit.commit();
    }

    public long getLongValue(String targetId) {
        return preferences.getLong(targetId, 0);
    }

    /**
     * The photo URL lives under the fixed key "url".
     */
    public String getPhotoUrl(){
        return preferences.getString("url","");
    }

    public void setPhotoUrl(String url) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("url", url);
        edit.commit();
    }

    /**
     * Removes each key that starts with any given prefix; the break stops at the first match, so a
     * key is removed once. Each removal commits on its own; passing no prefixes removes nothing.
     */
    public void deleteStartWith(String... array) {
        Map<String, ?> map = preferences.getAll();
        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            boolean isRemove = false ;
            for(String item : array ) {
                if(key.startsWith(item)) {
                    isRemove = true ;
                    break;
                }
            }
            if(isRemove) {
                removeKey(key);
            }
        }
    }

    public boolean hasKey(String key) {
        if (preferences.contains(key)) {
            return true;
        }
        return false;
    }
}
