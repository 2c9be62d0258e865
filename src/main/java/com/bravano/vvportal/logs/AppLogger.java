package com.bravano.vvportal.logs;

import android.util.Log;

/** The app's one logger: errors caught along the jobs are written to the Android log. */
public final class AppLogger {

    private static final String TAG = "vvportal";

    private AppLogger() {
    }

    public static void logError(Throwable e) {
        // String.valueOf turns a null throwable into "null", so the message is never null.
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * log, error and logException only forward to logError.
     */
    public static void log(Throwable e) {
        logError(e);
    }

    public static void error(Throwable e) {
        logError(e);
    }

    public static void logException(Throwable e) {
        logError(e);
    }

    /** A step of a job, for following it in the log (debug); the tag names the caller. */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
