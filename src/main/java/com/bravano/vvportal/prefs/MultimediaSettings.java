/*
 * Stores media playback choices in a private preferences file: audio repeat mode, playback speed
 * and two subtitle switches. Each getter returns a fixed default and each setter saves with
 * apply().
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

public final class MultimediaSettings {
    /**
     * Opened at class load from BaseApplication.instance, which must already be set.
     */
    private static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.multimedia", Context.MODE_PRIVATE);

    public static int getAudioRepeatMode() {
        return prefs.getInt("audio_repeat_mode", 1);
    }

    public static boolean isSubtitleEnabled() {
        // subtitle_enable and subtitle_show are separate keys, both true by default, so either can
        // change without the other.
        return prefs.getBoolean("subtitle_enable", true);
    }

    public static float getPlaybackSpeed() {
        // The default is 1 as a float until setPlaybackSpeed stores another value.
        return prefs.getFloat("playback_speed", 1);
    }

    public static boolean isSubtitleShown() {
        return prefs.getBoolean("subtitle_show", true);
    }

    public static void setAudioRepeatMode(int repeatMode) {
        prefs.edit().putInt("audio_repeat_mode", repeatMode).apply();
    }

    public static void setSubtitleEnabled(boolean enable) {
        prefs.edit().putBoolean("subtitle_enable", enable).apply();
    }

    public static void setPlaybackSpeed(float speed) {
        prefs.edit().putFloat("playback_speed", speed).apply();
    }

    public static void setSubtitleShown(boolean show) {
        prefs.edit().putBoolean("subtitle_show", show).apply();
    }
}
