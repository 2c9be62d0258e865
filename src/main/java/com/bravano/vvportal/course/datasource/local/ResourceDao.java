package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * The new-format items (CourseDetail) of the card resources.
 */
@Dao
public interface ResourceDao {
    /**
     * A row that clashes on the table's key replaces the stored one, so items loaded again
     * overwrite their earlier copies.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CourseDetail> items);

    /**
     * The items of one card resource (groupId is its library, resourceId its id), in the order the
     * item index lists them.
     */
    @Query("SELECT i.* FROM course_detail AS i INNER JOIN rel_course_item_group AS r ON r.libraryId = i.groupId"
            + " AND r.itemId = i.itemId WHERE r.libraryId = :groupId AND r.groupId = :resourceId ORDER BY r._id")
    List<CourseDetail> findByResource(int groupId, int resourceId);
}
