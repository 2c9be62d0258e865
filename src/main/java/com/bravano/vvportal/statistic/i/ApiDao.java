/*
 * Declares Room access to the api table: an insert that replaces conflicting rows, and a read of
 * one row.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface ApiDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ApiRecord apiRecord);

    @Query("SELECT * FROM api")
    ApiRecord getFirst();
}
