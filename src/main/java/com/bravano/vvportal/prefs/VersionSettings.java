package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/**
 * The latest app version the server announces, kept in its own preferences file.
 */
public final class VersionSettings {
    /**
     * Opened when the class first loads, so BaseApplication.instance must already be set by then.
     */
    private static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.version", Context.MODE_PRIVATE);

    public static void saveVersion(int versionCode, String versionName) {
        // Both values go in one edit, so they are stored together.
        prefs.edit().putInt("version_code", versionCode).putString("version_name", versionName).apply();
    }
}
