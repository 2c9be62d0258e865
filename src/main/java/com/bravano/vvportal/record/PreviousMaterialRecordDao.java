package com.bravano.vvportal.record;

import java.util.List;

/**
 * The last studied material of a user, one per book.
 */
public interface PreviousMaterialRecordDao {
    /**
     * Returns null when the user has no record of that book.
     */
    PreviousMaterialRecord find(int userId, int bookId);

    /**
     * A record of the same user and book replaces the stored one.
     */
    void insertAll(List<PreviousMaterialRecord> records);

    /**
     * An empty bookIds list gives no records.
     */
    List<PreviousMaterialRecord> query(int userId, List<Integer> bookIds);
}
