package com.bravano.vvportal.database.dao.course;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

/**
 * The chapters of a media course (media_chapter).
 */
public class CourseMediaDao {

    private CourseMediaDao() {
    }

    private static volatile CourseMediaDao instance;

    public static CourseMediaDao getInstance() {
        if (instance == null) {
            synchronized (CourseMediaDao.class) {
                if (instance == null) {
                    instance = new CourseMediaDao();
                }
            }
        }
        return instance;
    }

    public void deleteChapters(CourseDbConnection db, int courseId) {
        db.delete("media_chapter", "course_id =?", new String[]{String.valueOf(courseId)});
    }
}
