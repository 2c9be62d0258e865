/*
 * Room interface reading the version column of the version table's first row.
 */
package com.bravano.vvportal.dict.content.dao;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface VersionDao {
    @Query("SELECT version FROM version LIMIT 1")
    int getVersion();
}
