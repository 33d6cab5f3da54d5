/*
 * Wraps one private SharedPreferences file, "lenovoid_preferences". Every instance opens the same
 * file, so a value written through one helper is seen by all of them.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences (cached nickname, gender, user id, portrait version, flags). */
public class PreferencesHelper {
    private static final String FILE = "lenovoid_preferences";
    private final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Removes key; sync writes it out before returning. */
    public void remove(String key, boolean sync) {
        SharedPreferences.Editor editor = preferences.edit().remove(key);
        if (sync) {
            // commit blocks the calling thread until the removal is on disk, while apply returns
            // at once.
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
