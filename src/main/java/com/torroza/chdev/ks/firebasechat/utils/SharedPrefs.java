/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, so every instance
 * reads and writes the same store.
 */
package com.torroza.chdev.ks.firebasechat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app, all kept in one preferences file (for example "firebaseToken",
 * "ARG_PROFILE_URL", "groupPic").
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "firebasechat_prefs";
    private SharedPreferences preferences;

    public SharedPrefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while later reads see the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never written.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
