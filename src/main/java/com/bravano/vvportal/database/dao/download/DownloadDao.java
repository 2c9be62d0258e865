package com.bravano.vvportal.database.dao.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

/**
 * Download states in the course/download database: a book's download (download, one row per book:
 * status 1 running, 2 stopped, 3 complete, 4 waiting, 5 error; progress in percent; batch when it
 * was queued with its series) and its lessons' downloads (lesson_download, same statuses).
 */
public class DownloadDao {

    private static volatile DownloadDao instance;

    private DownloadDao() {
    }

    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }

    /**
     * Upsert keyed on book_id. On update, columns missing from cv keep their stored values. On
     * insert, they are left to the table's defaults.
     */
    private void putDownload(CourseDbConnection db, int bookId, ContentValues cv) {
        if (db.update("download", cv, "book_id =?", new String[]{String.valueOf(bookId)}) == 0) {
            cv.put("book_id", bookId);
            db.insert("download", null, cv);
        }
    }

    /**
     * Same upsert, keyed on the course and lesson pair.
     */
    private void putLesson(CourseDbConnection db, int courseId, int lessonId, ContentValues cv) {
        String[] args = new String[]{String.valueOf(courseId), String.valueOf(lessonId)};
        if (db.update("lesson_download", cv, "course_id =? AND lesson_id =?", args) == 0) {
            cv.put("course_id", courseId);
            cv.put("lesson_id", lessonId);
            db.insert("lesson_download", null, cv);
        }
    }

    public void updateBatchDownload(CourseDbConnection db, int bookId) {
        ContentValues cv = new ContentValues();
        // 1 marks the book as queued with its series.
        cv.put("batch", 1);
        putDownload(db, bookId, cv);
    }

    public void updateSingleDownload(CourseDbConnection db, int bookId) {
        ContentValues cv = new ContentValues();
        // 0 marks the book as queued on its own.
        cv.put("batch", 0);
        putDownload(db, bookId, cv);
    }

    /** Media keep no book download row: theirs is dropped. */
    public void updateSpecialDownload(CourseDbConnection db, int id) {
        clearDownload(db, id);
    }

    public void updateDownloadStatus(CourseDbConnection db, int bookId, int subId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("sub_id", subId);
        cv.put("status", status);
        putDownload(db, bookId, cv);
    }

    public void updateDownloadProgress(CourseDbConnection db, int bookId, int subId, int progress) {
        ContentValues cv = new ContentValues();
        cv.put("sub_id", subId);
        cv.put("progress", progress);
        putDownload(db, bookId, cv);
    }

    /** The stored status of the book's download, 0 when there is none. */
    public int getDownloadStatus(CourseDbConnection db, int bookId) {
        // 0 is none of the statuses 1 to 5, so it can only mean no row.
        int status = 0;
        Cursor c = db.query("download", new String[]{"status"}, "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        if (c != null && c.moveToNext()) {
            status = c.getInt(0);
        }
        db.closeCursor(c);
        return status;
    }

    /** Every listed file of the book is downloaded. */
    public boolean isComplete(CourseDbConnection db, int bookId) {
        return CourseDao.getInstance().isComplete(db, bookId);
    }

    public void clearDownload(CourseDbConnection db, int bookId) {
        db.delete("download", "book_id =?", new String[]{String.valueOf(bookId)});
    }

    public void updateLessonStatus(CourseDbConnection db, int status, int courseId, int lessonId) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        putLesson(db, courseId, lessonId, cv);
    }

    /**
     * Media share lesson_download and its statuses with lessons.
     */
    public void updateMediaStatus(CourseDbConnection db, int status, int courseId, int lessonId) {
        updateLessonStatus(db, status, courseId, lessonId);
    }

    public void updateLessonProgress(CourseDbConnection db, int courseId, int lessonId, int progress) {
        ContentValues cv = new ContentValues();
        cv.put("progress", progress);
        putLesson(db, courseId, lessonId, cv);
    }

    /** Gives every lesson of the course that has status fromStatus the status status. */
    public void updateAllLessonStatus(CourseDbConnection db, int status, int courseId, int fromStatus) {
        // For example, status 2 with fromStatus 1 stops the running lessons and leaves all others
        // as they are. Nothing is inserted.
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update("lesson_download", cv, "course_id =? AND status =?", new String[]{String.valueOf(courseId), String.valueOf(fromStatus)});
    }

    /** The course's running and waiting lessons (status 1 and 4) are stopped (2). */
    public void markLessonsStopped(CourseDbConnection db, int courseId, int lessonId) {
        ContentValues cv = new ContentValues();
        cv.put("status", 2);
        // Only existing rows change. A lesson without a row gets none.
        db.update("lesson_download", cv, "course_id =? AND status IN (1, 4)", new String[]{String.valueOf(courseId)});
    }

    /** Drops every download state and queued task; the listed files count as not downloaded again. */
    public void clearAll(CourseDbConnection db) {
        // Every table is cleared in full, for all books and courses.
        db.delete("download", null, null);
        db.delete("download_task", null, null);
        db.delete("lesson_download", null, null);
        // download_item rows stay; only their done flag goes back to 0.
        ContentValues cv = new ContentValues();
        cv.put("done", 0);
        db.update("download_item", cv, null, null);
    }
}
