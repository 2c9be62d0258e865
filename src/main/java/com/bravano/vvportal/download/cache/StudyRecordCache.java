package com.bravano.vvportal.download.cache;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

import java.util.ArrayList;

/**
 * The download queue in memory: the tasks waiting or running, in the order they were queued.
 */
public class StudyRecordCache {

    private static volatile StudyRecordCache instance;

    private final ArrayList<DownloadTask> tasks = new ArrayList<>();

    private StudyRecordCache() {
    }

    public static StudyRecordCache getInstance() {
        if (instance == null) {
            synchronized (StudyRecordCache.class) {
                if (instance == null) {
                    instance = new StudyRecordCache();
                }
            }
        }
        return instance;
    }

    /** Whether a book of the series is queued. */
    public synchronized boolean containsSeries(Series series) {
        if (series == null || series.books == null) {
            return false;
        }
        for (BookItem book : series.books) {
            if (containsId(book.id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean containsId(int id) {
        for (DownloadTask task : tasks) {
            if (task.id == id) {
                return true;
            }
        }
        return false;
    }
}
