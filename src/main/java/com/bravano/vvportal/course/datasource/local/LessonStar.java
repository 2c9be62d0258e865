/*
 * A Room row of the lesson_star table holding one star count. All five ids together form the
 * primary key, so the table keeps one row per combination of them.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Entity;

/**
 * The stars a lesson's exam earned, per course (bookId) and category (userId).
 */
@Entity(tableName = "lesson_star", primaryKeys = {"bookId", "userId", "examId", "libId", "lessonId"})
public class LessonStar {
    public int bookId;
    public int userId;
    public int examId;
    public int libId;
    public int lessonId;
    public int starCount;

    // Takes the five key ids in key order, then starCount.
    public LessonStar(int bookId, int userId, int examId, int libId, int lessonId, int starCount) {
        this.bookId = bookId;
        this.userId = userId;
        this.examId = examId;
        this.libId = libId;
        this.lessonId = lessonId;
        this.starCount = starCount;
    }
}
