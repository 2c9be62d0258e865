/*
 * Room DAO for rel_course_lesson_group rows, which tie a lesson of a book to a group and a
 * library; every courseId parameter is matched against the bookId column.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RelCourseLessonGroupDao {

    @Query("SELECT * FROM rel_course_lesson_group WHERE bookId = :courseId AND lessonId = :lessonId")
    List<CardLink> findLessonGroups(int courseId, int lessonId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(CardLink... cards);

    @Query("DELETE FROM rel_course_lesson_group WHERE bookId = :courseId AND lessonId = :lessonId")
    void deleteByBookAndLesson(int courseId, int lessonId);
}
