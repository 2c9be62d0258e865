/*
 * Stores a course's catalogue rows in media_chapter and its detail row in media_book, always on a
 * CourseDbConnection the caller supplies and never opens or closes. deleteChapters and
 * insertChapters are separate calls. Replacing a catalogue therefore takes a delete for the course
 * first, or the old chapter rows stay beside the new ones. saveBookDetail keeps one media_book row
 * per course id, updating it when it exists and inserting it otherwise.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

import java.util.List;

/**
 * The catalogue of a course (media_chapter: its sections and lesson entries) and its detail row (media_book), whose time
 * CourseDao.getUpdateTime compares with the server's.
 */
public class CourseMediaDao {

    private CourseMediaDao() {
    }

    /**
     * volatile lets threads that read the field outside the lock see the instance only once it is
     * fully constructed.
     */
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

    public void saveBookDetail(CourseDbConnection db, CourseInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("type", info.type);
        cv.put("name", info.name);
        cv.put("author", info.author);
        cv.put("cover", info.cover);
        cv.put("intro", info.intro);
        cv.put("update_time", info.time);
        cv.put("current_lesson", info.currentLesson);
        cv.put("lesson_count", info.lessonCount);
        String[] args = new String[]{String.valueOf(info.courseId)};
        // An update that reports no changed row means the course has no media_book row yet.
        // course_id is added only for that insert, so an update never rewrites the key.
        if (db.update("media_book", cv, "course_id =?", args) == 0) {
            cv.put("course_id", info.courseId);
            db.insert("media_book", null, cv);
        }
    }

    public void insertChapters(CourseDbConnection db, List<CourseMenuItem> chapters) {
        // One ContentValues serves every insert. Every key is set again on each pass, so no value
        // carries over from the previous chapter.
        ContentValues cv = new ContentValues();
        for (CourseMenuItem chapter : chapters) {
            // The course id comes from each chapter's bookId, not from a parameter.
            cv.put("course_id", chapter.bookId);
            cv.put("id", chapter.id);
            cv.put("parent_id", chapter.parentId);
            cv.put("name", chapter.name);
            cv.put("level", chapter.level);
            cv.put("position", chapter.position);
            cv.put("item_type", chapter.itemType);
            cv.put("lesson_id", chapter.lessonId);
            cv.put("lesson_position", chapter.lessonPosition);
            cv.put("category_type", chapter.categoryType);
            cv.put("name_display", chapter.nameDisplay);
            cv.put("show_status", chapter.showStatus);
            db.insert("media_chapter", null, cv);
        }
    }
}
