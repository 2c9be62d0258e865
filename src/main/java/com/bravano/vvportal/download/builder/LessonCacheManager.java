package com.bravano.vvportal.download.builder;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

/**
 * The lessons of a course kept in the course database, cleared when the course changed on the
 * server so that they are built again; and the download task of a book, course or media item: its
 * stored download state and the current user and company it is fetched for.
 */
public class LessonCacheManager {

    private static volatile LessonCacheManager instance;

    private LessonCacheManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static LessonCacheManager getInstance() {
        if (instance == null) {
            synchronized (LessonCacheManager.class) {
                if (instance == null) {
                    instance = new LessonCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * bookId gets the same id as the task. Status, progress and batch keep their defaults when the
     * book has no download row.
     */
    public DownloadTask createTask(CourseDbConnection c, DbConnection db, int id, int type, boolean fromViewer, boolean read) {
        DownloadTask task = new DownloadTask();
        task.id = id;
        task.type = type;
        task.bookId = id;
        task.fromViewer = fromViewer;
        task.read = read;
        // A reader waits for the book: it is told when the book can be opened (DownloadChecker).
        task.isLoading = read;
        // The user fields stay unset when nobody is logged in.
        task.companyId = BaseApplication.instance.appInfo.companyId;
        task.companyIdentifier = BaseApplication.instance.appInfo.companyIdentifier;
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
            task.userId = user.id;
            task.token = user.loginToken;
        }
        Cursor cursor = c.query("download", new String[]{"status", "progress", "batch"}, "book_id =?",
                new String[]{String.valueOf(id)}, null, null, null);
        // Only the first matching row is read.
        if (cursor != null && cursor.moveToNext()) {
            task.status = cursor.getInt(0);
            task.progress = cursor.getInt(1);
            task.isBatch = cursor.getInt(2) == 1;
        }
        // closeCursor runs even when the query returned null.
        c.closeCursor(cursor);
        return task;
    }

    /** Removes the course's stored lessons, menu and chapters. */
    public void clear(CourseDbConnection db, int courseId) {
        // All three tables are matched on the same course id; course_menu matches it in its
        // book_id column.
        String[] args = new String[]{String.valueOf(courseId)};
        db.delete("course_media", "course_id =?", args);
        db.delete("course_menu", "book_id =?", args);
        db.delete("media_chapter", "course_id =?", args);
    }
}
