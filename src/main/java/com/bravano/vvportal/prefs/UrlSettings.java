/*
 * Stores the resource, base and share server addresses in a private preferences file. Each getter
 * returns the stored value or the default the caller passes in. Writes use `apply`, so they are
 * written to disk in the background. `prefs` is read from `BaseApplication.instance` when the
 * class is first loaded, so that instance must already be set by then.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/**
 * The server addresses the app info names, kept in their own preferences file.
 */
public final class UrlSettings {
    private static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.url", Context.MODE_PRIVATE);

    public static String getResourceUrl(String defaultUrl) {
        return prefs.getString("resource_url", defaultUrl);
    }

    public static String getBaseUrl(String defaultUrl) {
        return prefs.getString("base_url", defaultUrl);
    }

    public static void saveResourceUrl(String url) {
        prefs.edit().putString("resource_url", url).apply();
    }

    public static void saveBaseUrl(String url) {
        prefs.edit().putString("base_url", url).apply();
    }

    public static void saveShareUrl(String url) {
        prefs.edit().putString("share_url", url).apply();
    }
}
