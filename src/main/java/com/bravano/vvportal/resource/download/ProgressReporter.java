package com.bravano.vvportal.resource.download;

import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.download.cache.ProgressCache;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

/**
 * Turns a running task's counters into the progress the screens show: stored with the book's
 * download and sent as download events.
 */
public class ProgressReporter {

    /**
     * Whole size 0 or below gives 0, never a division by zero. The product is a long, so large
     * byte counts do not overflow int. The result truncates: 1 of 3 gives 33.
     */
    private static int percent(long part, long whole) {
        return whole > 0 ? (int) (part * 100 / whole) : 0;
    }

    /**
     * Byte progress is reported when the task's total size is known, and for a lesson's file (21, 22),
     * whose own progress its row shows (a course task's total size is not loaded).
     */
    public static boolean shouldReport(DownloadProgress progress, int type) {
        // A lesson's file (21, 22) is reported even with totalSize 0; reportProgress still skips
        // it then.
        return progress.totalSize > 0 || ItemTypes.isType21Or22(type);
    }

    /** A file of the task is done: the task's progress is the share of its files done. */
    public static void report(DownloadTask task, ResourceItem item, DownloadProgress progress, CourseDbConnection connection, int fileType) {
        // The count goes up here, so call this exactly once per finished file.
        progress.finishedCount++;
        // Keeps the share at most 100 when more files finish than were listed. For example,
        // totalCount 0 with one file done gives 1 of 1, which is 100.
        int total = Math.max(progress.totalCount, progress.finishedCount);
        int percent = percent(progress.finishedCount, total);
        // The cache and the stored download get the same percent, so the screens and the database
        // agree.
        ProgressCache.getInstance().setProgress(task.id, percent);
        DownloadDispatcher.updateDownloadProgress(connection, task.status, task.id, task.subId, percent);
    }

    /** Bytes of the task arrived: its progress is the share of its total size fetched. */
    public static void reportProgress(DownloadTask task, ResourceItem record, DownloadProgress progress, CourseDbConnection connection, int type) {
        // no share of an unknown whole
        if (progress.totalSize <= 0) return;
        int percent = percent(progress.downloadedSize, progress.totalSize);
        ProgressCache.getInstance().setProgress(task.id, percent);
        DownloadDispatcher.updateDownloadProgress(connection, task.status, task.id, task.subId, percent);
    }

    public static void updateStyleProgress(ResourceItem record, float fraction) {
        if (record != null) {
            // fraction is taken as 0 to 1; the cast truncates, so 0.999 gives 99.
            DownloadDispatcher.postDownloadPercent(record.id, (int) (fraction * 100));
        }
    }

    public static void updateScriptProgress(ResourceItem record, float fraction) {
        if (record != null) {
            // Same scale as style progress: fraction 0 to 1, truncated to a whole percent.
            DownloadDispatcher.postDownloadPercent(record.id, (int) (fraction * 100));
        }
    }

    public static void updateTypeOneProgress(ResourceItem record, DownloadProgress progress, long bytes) {
        if (record != null) {
            // A typeOneSize of 0 reports 0 percent.
            DownloadDispatcher.postDownloadProgress(record.id, percent(bytes, progress.typeOneSize));
        }
    }

    public static void updatePdfProgress(ResourceItem record, DownloadProgress progress, long bytes) {
        if (record != null) {
            // The share is measured against the whole PDF, base plus chunked part.
            DownloadDispatcher.postDownloadProgress(record.id, percent(bytes, progress.pdfBaseSize + progress.chunkTotalSize));
        }
    }

    /** Stores how far a chunked download got, so the shelf shows it after a restart. */
    public static void savePdfProgress(CourseDbConnection connection, DownloadTask task, DownloadProgress progress) {
        // Example: base 200, downloaded 300 of a chunk total of 800 gives (200+300)*100/(200+800)
        // = 50.
        DownloadDao.getInstance().updateDownloadProgress(connection, task.id, task.subId,
                percent(progress.pdfBaseSize + progress.pdfDownloadedSize, progress.pdfBaseSize + progress.chunkTotalSize));
    }
}
