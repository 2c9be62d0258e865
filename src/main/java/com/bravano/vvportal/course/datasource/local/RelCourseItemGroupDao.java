/*
 * Room DAO for rel_course_item_group rows that tie items to a group and a library: bulk insert
 * with replace, and delete by group plus library.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RelCourseItemGroupDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ItemIndexEntry> items);

    @Query("DELETE FROM rel_course_item_group WHERE groupId = :groupId AND libraryId = :libraryId")
    void deleteByGroupAndLibrary(int groupId, int libraryId);
}
