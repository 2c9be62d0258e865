/*
 * Room DAO for per-page drawing rows keyed by book, lesson and page position: look up one page,
 * save many, or drop all pages of a lesson.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PageDrawingDao {

    @Query("SELECT * FROM PPTPageDrawing WHERE bookId = :bookId AND lessonId = :lessonId AND position = :position")
    StrokePageData findDrawing(int bookId, int lessonId,  int position);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<StrokePageData> strokePages);

    /**
     * Removes every position of the lesson in one statement.
     */
    @Query("DELETE FROM PPTPageDrawing WHERE bookId = :bookId AND lessonId = :lessonId")
    void deleteByBookAndLesson(int bookId, int lessonId);
}
