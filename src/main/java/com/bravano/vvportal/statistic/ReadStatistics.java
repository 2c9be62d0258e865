package com.bravano.vvportal.statistic;

import android.util.SparseLongArray;

/**
 * Reading statistics: the network traffic each book's downloads used.
 */
public class ReadStatistics {

    private static final SparseLongArray TRAFFIC = new SparseLongArray();

    /** A book's detail page was visited (once per page): logged with where it was opened from. */
    public static void logBookVisit(int bookId, int companyId, int source, int bookType, int lastReadPage) {
        android.util.Log.d("ReadStatistics", "visit book " + bookId + " type " + bookType + " company " + companyId
                + " source " + source + " last page " + lastReadPage);
    }

    /** A lesson's exam was opened from its course: logged with the lesson and course. */
    public static void recordExamOpen(com.bravano.vvportal.multimedia.model.MediaItem lesson, com.bravano.vvportal.model.BookItem book) {
        android.util.Log.d("ReadStatistics", "exam of lesson " + lesson.id + " of course " + book.id);
    }

    /** Adds the bytes one request of a book's download read to the book's traffic. */
    public static void recordTraffic(int bookId, int bookType, int fileType, int fileId, long bytes, int channel) {
        synchronized (TRAFFIC) {
            TRAFFIC.put(bookId, TRAFFIC.get(bookId) + bytes);
        }
    }

    /** The bytes the book's downloads read since the app started. */
    public static long getTraffic(int bookId) {
        synchronized (TRAFFIC) {
            return TRAFFIC.get(bookId);
        }
    }
}
