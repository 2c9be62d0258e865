package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.List;

/**
 * The playable lessons of a course (course_media): its lessons, then its exams (is_exam 1), each
 * with its lesson type (an exam lesson's opens its exam); a new list replaces the course's stored one.
 */
public class BookPlay {

    private BookPlay() {
    }

    public static void saveLessons(CourseDbConnection db, int courseId, List<MediaItem> lessons, List<MediaItem> exams) {
        // Deleting the course's rows first makes the new lists replace the stored ones instead of
        // adding to them.
        db.delete("course_media", "course_id =?", new String[]{String.valueOf(courseId)});
        insert(db, courseId, lessons, 0);
        insert(db, courseId, exams, 1);
    }

    private static void insert(CourseDbConnection db, int courseId, List<MediaItem> items, int exam) {
        // A null list stores nothing.
        if (items == null) return;
        // A single ContentValues is reused: course_id and is_exam are set once, and every other
        // key is overwritten for each item.
        ContentValues cv = new ContentValues();
        cv.put("course_id", courseId);
        cv.put("is_exam", exam);
        for (MediaItem item : items) {
            cv.put("id", item.id);
            cv.put("parent_id", item.parentId);
            cv.put("title", item.title);
            cv.put("url", item.url);
            cv.put("duration", item.duration);
            cv.put("size", item.size);
            cv.put("sort_value", item.sortValue);
            cv.put("type", item.audioType);
            cv.put("alias", item.alias);
            db.insert("course_media", null, cv);
        }
    }
}
