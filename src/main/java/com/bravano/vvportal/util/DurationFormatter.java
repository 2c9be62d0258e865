package com.bravano.vvportal.util;

import java.util.Locale;

/** Countdown texts. */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** Milliseconds as "HH:mm:ss"; the hours are not wrapped at a day (90000000 gives "25:00:00"). */
    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
