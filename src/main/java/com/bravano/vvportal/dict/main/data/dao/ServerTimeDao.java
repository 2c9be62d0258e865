/*
 * Room interface storing and reading the saved server-clock reading; insert replaces any row with
 * the same id.
 */
package com.bravano.vvportal.dict.main.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

@Dao
public interface ServerTimeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ServerTimeOffset offset);

    /** The stored reading, or null before the first one. */
    @Query("SELECT * FROM server_time_offset LIMIT 1")
    ServerTimeOffset get();
}
