package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

@Dao
public interface PaintDao {

    /**
     * With the fixed id 1, REPLACE overwrites the previously saved paint.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PPTPaint paint);
}
