package com.bravano.vvportal.bookopen;

import android.util.Log;

import java.util.Map;

/**
 * Logs the details the response parser collects by id in pairs of maps: the book names and values of
 * a bought shelf, the series of those books, the companies of updated series, and the covers and
 * expiry times of series and books.
 */
public final class DetailLogger {
    private static final String TAG = "DetailLogger";

    private DetailLogger() {
    }

    public static void logBookDetails(Map<String, String> keys, Map<String, String> values) {
        log("book", keys, values);
    }

    public static void logSeriesDetails(Map<String, String> keys, Map<String, String> values) {
        log("series", keys, values);
    }

    public static void logSeriesBooks(Map<String, String> companyIds, Map<String, String> companyIdentifiers) {
        log("series company", companyIds, companyIdentifiers);
    }

    public static void reportSeries(Map<String, String> covers, Map<String, String> expireTimes) {
        log("series expiry", covers, expireTimes);
    }

    public static void reportBooks(Map<String, String> covers, Map<String, String> expireTimes) {
        log("book expiry", covers, expireTimes);
    }

    // one line per id of the first map, with its entries in both maps
    private static void log(String what, Map<String, String> keys, Map<String, String> values) {
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            Log.d(TAG, what + " " + entry.getKey() + ": " + entry.getValue() + ", " + values.get(entry.getKey()));
        }
    }
}
