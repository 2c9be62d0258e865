package com.bravano.vvportal.database.dao.media;

import android.content.ContentValues;

import com.bravano.vvportal.database.entity.CourseExpand;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

/**
 * The extras of the courses (course_expand in the course database), one row per course.
 */
public class BookPlayCache {

    private BookPlayCache() {
    }

    private static volatile BookPlayCache instance;

    /**
     * Double-checked locking: volatile lets the unlocked check see a fully built instance.
     */
    public static BookPlayCache getInstance() {
        if (instance == null) {
            synchronized (BookPlayCache.class) {
                if (instance == null) {
                    instance = new BookPlayCache();
                }
            }
        }
        return instance;
    }

    /** Stores the course's extras over its previous ones; a course without any (null) stores nothing. */
    public void insert(CourseDbConnection db, CourseExpand expand) {
        if (expand == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("teacher_qr_status", expand.teacherQrStatus);
        cv.put("teacher_qr_url", expand.teacherQrUrl);
        String[] args = new String[]{String.valueOf(expand.courseId)};
        // Matched by course_id first; course_id joins cv only for the insert when no row matched,
        // so each course keeps one row.
        if (db.update("course_expand", cv, "course_id =?", args) == 0) {
            cv.put("course_id", expand.courseId);
            db.insert("course_expand", null, cv);
        }
    }
}
