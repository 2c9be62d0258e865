package com.bravano.vvportal.response2;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.SyncManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

/**
 * Works out a queued task's download size off the queue's lock and hands the task back to the
 * queue (download.SyncManager) with it.
 */
public class ProgressUtil {

    /** The task's size is the sum of its book's listed files; the queue then stores it. */
    public static void requestDownloadInfo(DownloadTask task) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
            try {
                long total = 0;
                Cursor cursor = c.rawQuery("SELECT SUM(file_size) FROM download_item WHERE book_id =? AND deleted = 0",
                        new String[]{String.valueOf(task.bookId)});
                if (cursor != null && cursor.moveToNext()) {
                    total = cursor.getLong(0);
                }
                c.closeCursor(cursor);
                SyncManager.getInstance().saveNewTask(db, c, task, total);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /** A task whose size is known goes on from where it is. */
    public static void requestDownload(DownloadTask task, long totalSize) {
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
