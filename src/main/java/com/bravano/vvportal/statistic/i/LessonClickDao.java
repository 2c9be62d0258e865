/*
 * Declares Room access to the lesson_click table: read all rows, insert with replace on conflict,
 * and delete every row.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LessonClickDao {

    @Query("SELECT * FROM lesson_click")
    List<LessonClick> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LessonClick lessonClick);

    @Query("DELETE FROM lesson_click")
    void deleteAll();
}
