package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

import java.util.List;

/**
 * A course's menu (course_menu): its chapters and lessons in order, by the course's book id; and
 * the time of the course's stored detail (media_book).
 */
public class CourseDao {

    private CourseDao() {
    }

    private static volatile CourseDao instance;

    public static CourseDao getInstance() {
        if (instance == null) {
            synchronized (CourseDao.class) {
                if (instance == null) {
                    instance = new CourseDao();
                }
            }
        }
        return instance;
    }

    public void deleteCourseMenus(CourseDbConnection db, int courseId) {
        db.delete("course_menu", "book_id =?", new String[]{String.valueOf(courseId)});
    }

    public void insertCourseMenus(CourseDbConnection db, List<CourseMenuItem> menuList) {
        ContentValues cv = new ContentValues();
        for (CourseMenuItem item : menuList) {
            cv.put("book_id", item.bookId);
            cv.put("id", item.id);
            cv.put("parent_id", item.parentId);
            cv.put("name", item.name);
            cv.put("level", item.level);
            cv.put("position", item.position);
            cv.put("item_type", item.itemType);
            cv.put("lesson_id", item.lessonId);
            cv.put("lesson_position", item.lessonPosition);
            cv.put("category_type", item.categoryType);
            cv.put("cover", item.cover);
            cv.put("name_display", item.nameDisplay);
            cv.put("show_status", item.showStatus);
            cv.put("start_time", item.startTime);
            db.insert("course_menu", null, cv);
        }
    }

    /** The update time of the course's stored detail, or 0 when it was never stored. */
    public long getUpdateTime(CourseDbConnection db, int courseId) {
        long time = 0;
        Cursor cursor = db.query("media_book", new String[]{"update_time"}, "course_id =?",
                new String[]{String.valueOf(courseId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            time = cursor.getLong(0);
        }
        db.closeCursor(cursor);
        return time;
    }
}
