/*
 * Deletes a course's stored play progress from media_progress on a connection the caller supplies.
 * The singleton itself holds no state.
 */
package com.bravano.vvportal.database.dao.course;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

/**
 * Play progress of a course's media (media_progress).
 */
public class MediaProgressDao {

    private MediaProgressDao() {
    }

    private static volatile MediaProgressDao instance;

    public static MediaProgressDao getInstance() {
        if (instance == null) {
            synchronized (MediaProgressDao.class) {
                if (instance == null) {
                    instance = new MediaProgressDao();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every media_progress row with this course id. A course with no rows is left as it
     * is.
     */
    public void clearByCourse(CourseDbConnection db, int courseId) {
        db.delete("media_progress", "course_id =?", new String[]{String.valueOf(courseId)});
    }
}
