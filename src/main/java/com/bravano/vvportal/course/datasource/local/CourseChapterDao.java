package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The chapters of a course card with the state of their exam resource.
 */
@Dao
public interface CourseChapterDao {
    @Insert
    void insertAll(List<CourseChapter> chapters);

    @Query("UPDATE course_chapter SET state = :state WHERE resourceId = :resourceId AND groupId = :groupId")
    void updateState(int resourceId, int groupId, int state);
}
