package com.bravano.vvportal.response2;

import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.SyncManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

import java.util.Map;

/**
 * Fetches a queued task's download info off the queue's lock and hands the task back to the
 * queue (download.SyncManager) with its size.
 */
public class ProgressUtil {

    /**
     * Asks the server for the book's download info (its detail with the flag set): the answer's
     * resource and files are stored for the queue (resource, download_item), which then stores the
     * files' total size and starts the task. A failed request takes the task off the queue.
     */
    public static void requestDownloadInfo(DownloadTask task) {
        // Runs on the app executor: fetchDownloadInfo blocks until the server answers.
        BaseApplication.instance.executor.execute(() -> {
            long total;
            try {
                total = fetchDownloadInfo(task.companyId, task.bookId, task.type);
            } catch (Exception e) {
                AppLogger.logError(e);
                // -1 marks a failed fetch; a total that was really fetched takes the other branch.
                total = -1;
            }
            // Both databases are opened only after the request has ended and are closed in
            // finally, in reverse order.
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
            try {
                if (total < 0) {
                    SyncManager.getInstance().clearAndRefresh(db, c, task.id, task.bookId);
                } else {
                    SyncManager.getInstance().saveNewTask(db, c, task, total);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                SyncManager.getInstance().clearAndRefresh(db, c, task.id, task.bookId);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The book's download info asked for and stored (resource, download_item); its files' total size. The course
     * database is opened only once the answer is in, so none is held open while it is awaited.
     */
    public static long fetchDownloadInfo(int companyId, int bookId, int type) throws Exception {
        // blockingGet waits for the answer on this thread, so this must not be called on the main
        // thread.
        Pair<String, Map<String, String>> answer = ApiRequests.getBookInfoWithFlag(false, companyId,
                String.valueOf(bookId), String.valueOf(type), 0).blockingGet();
        // Closed in finally, even when parsing throws.
        CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
        try {
            return ResponseParser.parseDownloadInfo(c, bookId, answer.first, answer.second);
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    /** A task whose size is known goes on from where it is. */
    public static void requestDownload(DownloadTask task, long totalSize) {
        // Unlike requestDownloadInfo, a failure here is only logged and the task stays queued.
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
            try {
                SyncManager.getInstance().processTask(db, c, task);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }
}
