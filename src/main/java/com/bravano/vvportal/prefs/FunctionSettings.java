/*
 * Keeps counters, timestamps, flags and two id and identifier pairs in a private preferences file
 * of their own, each under a short numeric key such as "4" or "9". Getters return fixed defaults
 * until a setter or saveSeriesConfig writes the key, and writes go through apply(). init reads the
 * whole file so it is loaded before later reads.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;

/*** 功能偏好设置 */
public class FunctionSettings {
    /**
     * Like the other settings classes, this is opened when the class loads, from
     * BaseApplication.instance.
     */
    private final static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.function", Context.MODE_PRIVATE);

    /** Reads the preferences file now, once the server URLs are set (ServerUrls). */
    public static void init() {
        prefs.getAll();
    }

    public static long getTimestamp3() {
        return prefs.getLong("3", 0);
    }

    public static void setTimestamp3(long value) {
        prefs.edit().putLong("3", value).apply();
    }

    public static int getAdShowCount() {
        // Key "4" holds the show count, "5" the limit and "6" the last show time; each defaults to
        // 0 when never written.
        return prefs.getInt("4", 0);
    }

    public static void setAdShowCount(int value) {
        prefs.edit().putInt("4", value).apply();
    }

    public static int getAdShowLimit() {
        return prefs.getInt("5", 0);
    }

    public static void setAdShowLimit(int value) {
        prefs.edit().putInt("5", value).apply();
    }

    public static int getCounter2() {
        return prefs.getInt("2", 0);
    }

    public static void setCounter2(int value) {
        prefs.edit().putInt("2", value).apply();
    }

    public static long getAdShowTime() {
        return prefs.getLong("6", 0);
    }

    public static void setAdShowTime(long value) {
        prefs.edit().putLong("6", value).apply();
    }

    public static boolean isFlag7() {
        return prefs.getBoolean("7", false);
    }

    public static int getLimit8() {
        // Defaults to 100 while key "8" is unset.
        return prefs.getInt("8", 100);
    }

    public static Pair<Integer,String> getAbilitySeries() {
        // -1 and "" are the defaults when saveSeriesConfig has not run.
        return new Pair<>(prefs.getInt("9", -1), prefs.getString("10", ""));
    }

    public static Pair<Integer,String> getGrowthSeries() {
        // Reads keys "11" and "12", with defaults of -1 and "" just like the ability pair.
        return new Pair<>(prefs.getInt("11", -1), prefs.getString("12", ""));
    }

    public static boolean isFlag13() {
        // Unlike flag 7, this one defaults to true.
        return prefs.getBoolean("13", true);
    }

    public static void setFlag13(boolean ableTryout) {
        prefs.edit().putBoolean("13", ableTryout).apply();
    }

    public static void saveSeriesConfig(int abilitySeriesId, String abilitySeriesIdentifier, int growthSeriesId, String growthSeriesIdentifier) {
        // One editor and one apply carry all four keys, so the ability and growth pairs are
        // updated together rather than one at a time.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("9", abilitySeriesId);
        editor.putString("10", abilitySeriesIdentifier);
        editor.putInt("11", growthSeriesId);
        editor.putString("12", growthSeriesIdentifier);
        editor.apply();
    }
}
