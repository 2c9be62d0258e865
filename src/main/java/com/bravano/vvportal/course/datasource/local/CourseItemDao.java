package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Items are keyed by library and item id. The index table and course_chapter decide which items
 * each query returns.
 */
@Dao
public interface CourseItemDao {
    /**
     * A conflict on groupId and itemId replaces the stored row, listen states included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CourseItemCard> items);

    /**
     * The items of one card resource (groupId is its library, resourceId its id), in the order the
     * item index lists them.
     */
    @Query("SELECT i.* FROM course_item_card AS i INNER JOIN rel_course_item_group AS r ON r.libraryId = i.groupId"
            + " AND r.itemId = i.itemId WHERE r.libraryId = :groupId AND r.groupId = :resourceId ORDER BY r._id")
    List<CourseItemCard> findByResource(int groupId, int resourceId);

    /**
     * The items the user collected in the course, newest collect first.
     */
    @Query("SELECT i.* FROM course_item_card AS i INNER JOIN course_chapter AS c ON c.groupId = i.groupId"
            + " AND c.itemId = i.itemId WHERE c.courseId = :courseId AND c.userId = :userId ORDER BY c.addTime DESC")
    List<CourseItemCard> findByCourse(int courseId, int userId);
}
