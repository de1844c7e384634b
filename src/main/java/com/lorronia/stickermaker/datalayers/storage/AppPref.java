/*
 * Reads and writes boolean flags in the private "app_pref" preferences file. A setValue is written
 * to disk in the background, but a following getValue already sees the new value.
 */
package com.lorronia.stickermaker.datalayers.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App flags kept in SharedPreferences.
 */
public class AppPref {
    private final SharedPreferences preferences;

    private AppPref(Context context) {
        // Going through the application context means the wrapper never holds on to an activity
        // passed in.
        preferences = context.getApplicationContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper; the platform keeps one SharedPreferences per file, so every wrapper sees
     * the same values.
     */
    public static AppPref getInstance(Context context) {
        return new AppPref(context);
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
