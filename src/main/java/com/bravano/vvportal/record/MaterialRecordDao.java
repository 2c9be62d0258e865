package com.bravano.vvportal.record;

import java.util.List;

/**
 * Lesson records of a user, one per book and lesson.
 */
public interface MaterialRecordDao {
    /**
     * Returns null when the user has no record of that lesson.
     */
    MaterialRecord find(int userId, int bookId, int lessonId);

    /**
     * A record with the same user, book and lesson replaces the stored one.
     */
    void insertAll(List<MaterialRecord> records);

    /**
     * An empty bookIds list gives no records.
     */
    List<MaterialRecord> query(int userId, List<Integer> bookIds);
}
