/*
 * Immutable Room row of the BookcaseRecord table, set only through the constructor and read back
 * through the getters.
 */
package com.bravano.vvportal.database.entity;

import androidx.room.Entity;

/**
 * A book a user put in the bookcase, keyed by user, book and the book's company.
 */
@Entity(tableName = "BookcaseRecord", primaryKeys = {"userId", "bookId", "bookCompanyId"})
public class BookcaseRecord {
    // Together with bookId and bookCompanyId this forms the primary key, so a user holds each
    // company's book in at most one row.
    private final int userId;
    private final int bookId;
    private final int bookCompanyId;
    // Outside the key, so two rows never differ by add time alone.
    private final long addTime;

    public BookcaseRecord(int userId, int bookId, int bookCompanyId, long addTime) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.addTime = addTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookCompanyId() {
        return bookCompanyId;
    }

    public long getAddTime() {
        return addTime;
    }
}
