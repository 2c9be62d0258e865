package com.bravano.vvportal.dict.main.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.dict.report.data.DictTimesData;

import java.util.List;

@Dao
public interface DictTimesDao {
    /** The latest report written in the given half of the day, or null. */
    @Query("SELECT * FROM dict_times WHERE period = :period ORDER BY time DESC LIMIT 1")
    DictTimesData getByPeriod(int period);

    /** A book's new report replaces its old one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DictTimesData> reports);
}
