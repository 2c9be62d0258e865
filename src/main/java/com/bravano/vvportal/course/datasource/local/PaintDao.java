package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface PaintDao {

    /**
     * With the fixed id 1, REPLACE overwrites the previously saved paint.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PPTPaint paint);

    /** The saved paint, or null when none was saved yet. */
    @Query("SELECT * FROM PPTPaint WHERE _id = 1")
    PPTPaint find();
}
