package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The items each user collected per course (course_chapter rows from the collect list).
 */
@Dao
public interface ItemPositionDao {
    @Insert
    void insertAll(List<CourseChapter> chapters);

    /**
     * Null when the user has not collected this item in the course.
     */
    @Query("SELECT * FROM course_chapter WHERE courseId = :courseId AND userId = :userId AND groupId = :groupId AND itemId = :itemId")
    CourseChapter find(int courseId, int userId, int groupId, int itemId);

    /**
     * Newest collected item first.
     */
    @Query("SELECT * FROM course_chapter WHERE courseId = :courseId AND userId = :userId ORDER BY addTime DESC")
    List<CourseChapter> findByCourse(int courseId, int userId);

    /**
     * Removes every item the user collected in the course, not a single one.
     */
    @Query("DELETE FROM course_chapter WHERE courseId = :courseId AND userId = :userId")
    void deleteByCourse(int courseId, int userId);
}
