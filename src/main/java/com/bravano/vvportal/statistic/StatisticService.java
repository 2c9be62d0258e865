package com.bravano.vvportal.statistic;

import android.content.Context;
import android.util.SparseLongArray;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * Study-time statistics of the reading pages: a book's reading starts when its page is shown and
 * ends when it is hidden; both are kept as entries of one study record (ReadStatistics.recordStudy,
 * sent by its upload), the end with the time between and the lesson played when there is one.
 */
public final class StatisticService {

    /** book id -> the time (ms) its reading started, which also names its study record. */
    private static final SparseLongArray STARTS = new SparseLongArray();

    private StatisticService() {
    }

    public static void startReadStatistic(Context context, BookItem book, String chapter, String title) {
        long start = System.currentTimeMillis();
        synchronized (STARTS) {
            // A second start for the same book replaces the first, so its end is measured from the
            // latest start.
            STARTS.put(book.id, start);
        }
        AppLogger.log("StatisticService", "start reading book " + book.id + " " + title);
        // The start entry has time 0; its key, e.g. "12_5000" for book 12 started at 5000 ms, is
        // rebuilt from STARTS by the later calls.
        ReadStatistics.recordStudy(book, null, book.id + "_" + start, 0L);
    }

    public static void startMediaStatistic(Context context, BookItem book, MediaItem media, String title) {
        AppLogger.log("StatisticService", "start lesson " + media.id + " of book " + book.id + " " + title);
        long start;
        synchronized (STARTS) {
            // -1 means no reading of this book is open, and then no lesson entry is recorded.
            start = STARTS.get(book.id, -1L);
        }
        if (start >= 0) ReadStatistics.recordStudy(book, media, book.id + "_" + start, 0L);
    }

    public static void endReadStatistic(Context context, BookItem book, String chapter, String title, MediaItem media) {
        long start;
        synchronized (STARTS) {
            start = STARTS.get(book.id, -1L);
            // Read and removed under one lock, so a second end for the same book finds -1 and
            // records nothing.
            STARTS.delete(book.id);
        }
        if (start >= 0) {
            // Started at 5000 and ended at 65000 gives 60000 ms.
            long time = System.currentTimeMillis() - start;
            AppLogger.log("StatisticService", "read book " + book.id + (media != null ? " lesson " + media.id : "") + " for " + time + " ms");
            ReadStatistics.recordStudy(book, media, book.id + "_" + start, time);
        }
    }
}
