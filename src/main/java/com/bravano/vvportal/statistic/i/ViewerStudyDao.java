/*
 * Declares Room access to viewer_study: list distinct study keys, fetch the earliest or latest
 * record for a key, insert, clear, and mark all rows.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ViewerStudyDao {

    /**
     * One entry per distinct tid value.
     */
    @Query("SELECT tid FROM viewer_study GROUP BY tid")
    List<String> getAllTids();

    @Query("SELECT * FROM viewer_study WHERE tid = :studyKey ORDER BY actTime LIMIT 1")
    ViewerStudy findFirstByTid(String studyKey);

    @Query("SELECT * FROM viewer_study WHERE tid = :studyKey ORDER BY actTime DESC LIMIT 1")
    ViewerStudy findLastByTid(String studyKey);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ViewerStudy viewerStudy);

    /**
     * Returns how many rows were removed.
     */
    @Query("DELETE FROM viewer_study")
    int deleteAll();

    @Query("UPDATE viewer_study SET step1send=1")
    void markAllStep1Sent();
}
