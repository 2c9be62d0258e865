package com.bravano.vvportal.statistic;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseLongArray;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * Study-time statistics of the reading pages: a book's reading starts when its page is shown and
 * ends when it is hidden; the time between is logged, with the lesson played when there is one.
 */
public final class StatisticService {

    private static final SparseLongArray STARTS = new SparseLongArray();

    private StatisticService() {
    }

    public static void startReadStatistic(Context context, BookItem book, String chapter, String title) {
        synchronized (STARTS) {
            STARTS.put(book.id, SystemClock.elapsedRealtime());
        }
        Log.d("StatisticService", "start reading book " + book.id + " " + title);
    }

    public static void startMediaStatistic(Context context, BookItem book, MediaItem media, String title) {
        Log.d("StatisticService", "start lesson " + media.id + " of book " + book.id + " " + title);
    }

    public static void endReadStatistic(Context context, BookItem book, String chapter, String title, MediaItem media) {
        long start;
        synchronized (STARTS) {
            start = STARTS.get(book.id, -1L);
            STARTS.delete(book.id);
        }
        if (start >= 0) {
            Log.d("StatisticService", "read book " + book.id + (media != null ? " lesson " + media.id : "") + " for "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
