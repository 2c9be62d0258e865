package com.bravano.vvportal.download.builder;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

/**
 * The lessons of a course kept in the course database, cleared when the course changed on the
 * server so that they are built again.
 */
public class LessonCacheManager {

    private LessonCacheManager() {
    }

    private static volatile LessonCacheManager instance;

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

    /** Removes the course's stored lessons, menu and chapters. */
    public void clear(CourseDbConnection db, int courseId) {
        String[] args = new String[]{String.valueOf(courseId)};
        db.delete("course_media", "course_id =?", args);
        db.delete("course_menu", "book_id =?", args);
        db.delete("media_chapter", "course_id =?", args);
    }
}
