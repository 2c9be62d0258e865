package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * A resource is found only by both key columns, id and groupId together.
 */
@Dao
public interface CardResourceDao {
    /**
     * Null when no resource has this id in this library.
     */
    @Query("SELECT * FROM card_resource WHERE id = :id AND groupId = :groupId")
    CardResource find(int id, int groupId);

    /**
     * A resource already stored under the same id and library is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CardResource resource);
}
