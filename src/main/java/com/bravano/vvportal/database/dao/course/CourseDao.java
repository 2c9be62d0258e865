package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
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

    /**
     * The course's stored detail (media_book), or null when it was never stored. With withLessons
     * its lessons (course_media, is_exam 0) are read too, and with withExams its exams after them;
     * the lesson at position (when there is one) is marked as the one played.
     */
    public CourseInfo queryBook(CourseDbConnection db, int courseId, int type, boolean withLessons, boolean withExams, int position) {
        CourseInfo info = null;
        Cursor cursor = db.query("media_book", new String[]{"name", "author", "cover", "intro", "update_time",
                "current_lesson", "lesson_count"}, "course_id =?", new String[]{String.valueOf(courseId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            info = new CourseInfo(courseId, type, cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4), cursor.getInt(5), cursor.getInt(6), 0L, null, null, 0, 0, null, null);
        }
        db.closeCursor(cursor);
        if (info == null || !(withLessons || withExams)) {
            return info;
        }
        List<MediaItem> media = new ArrayList<>();
        if (withLessons) {
            readMedia(db, courseId, 0, media);
        }
        if (withExams) {
            readMedia(db, courseId, 1, media);
        }
        if (position >= 0 && position < media.size()) {
            media.get(position).selectState = 1;
        }
        info.mediaList = media;
        return info;
    }

    private void readMedia(CourseDbConnection db, int courseId, int exam, List<MediaItem> out) {
        Cursor cursor = db.query("course_media", new String[]{"id", "parent_id", "title", "url", "duration", "size", "sort_value"},
                "course_id =? AND is_exam =?", new String[]{String.valueOf(courseId), String.valueOf(exam)}, null, null, "sort_value");
        while (cursor != null && cursor.moveToNext()) {
            out.add(new MediaItem(cursor.getInt(0), cursor.getInt(1), 0, cursor.getInt(6), cursor.getString(2),
                    cursor.getString(3), null, 0, cursor.getInt(4), cursor.getLong(5), 0, 0, 0, 0, 0, 0, 0, null,
                    null, 0L, 0, 0, 0, null, null, 0, 0, 0, null, 0, null, 0, null, null, null, 0, null));
        }
        db.closeCursor(cursor);
    }
}
