/*
 * Persists EPUB reader choices in a private preferences file named "epubSetting": night mode,
 * brightness mode and level, font size, family and line height, and page colour. Each setting has
 * one key, a getter with a fixed default and a setter that saves with apply().
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/***Epub阅读偏好设置*/
public class EpubSettings {
    /**
     * Opened at class load from BaseApplication.instance, which must already be set.
     */
    private static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("epubSetting", Context.MODE_PRIVATE);

    public static boolean isEpubNightMode() {
        return prefs.getBoolean("kEpubNightMode", false);
    }

    public static void setEpubNightMode(boolean nightMode) {
        prefs.edit().putBoolean("kEpubNightMode", nightMode).apply();
    }

    public static int getEpubBrightnessMode() {
        return prefs.getInt("kEpubBrightnessMode", 1);
    }

    public static void setEpubBrightnessMode(int mode) {
        prefs.edit().putInt("kEpubBrightnessMode", mode).apply();
    }

    public static int getEpubFontSize() {
        return prefs.getInt("kEpubFontSize", 18);
    }

    public static void setEpubFontSize(int size) {
        prefs.edit().putInt("kEpubFontSize", size).apply();
    }

    public static String getEpubFontFamily() {
        return prefs.getString("kEpubFontFamily", "");
    }

    public static void setEpubFontFamily(String fontFamilyName) {
        prefs.edit().putString("kEpubFontFamily", fontFamilyName).apply();
    }

    public static int getEpubBrightness() {
        // Defaults to 68 until setEpubBrightness stores a level; the brightness mode is a separate
        // key that defaults to 1.
        return prefs.getInt("kEpubBrightness", 68);
    }

    public static void setEpubBrightness(int brightness) {
        prefs.edit().putInt("kEpubBrightness", brightness).apply();
    }

    public static float getEpubFontLineHeight() {
        // 0 is the default line height when none has been set.
        return prefs.getFloat("kEpubFontLineHeight", 0);
    }

    public static void setEpubFontLineHeight(float lineHeight) {
        prefs.edit().putFloat("kEpubFontLineHeight", lineHeight).apply();
    }

    public static String getEpubPageColor() {
        // The page colour is kept as a hex string, not as a packed int.
        return prefs.getString("kEpubPageColor", "#f6f5f1");
    }

    public static void setEpubPageColor(String pageColor) {
        prefs.edit().putString("kEpubPageColor", pageColor).apply();
    }
}
