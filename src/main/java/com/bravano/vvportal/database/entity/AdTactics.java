package com.bravano.vvportal.database.entity;

import androidx.room.Entity;

/**
 * The ad rule of one book of one company: whether its ads may be skipped.
 */
@Entity(tableName = "book_ad_rule", primaryKeys = {"bookId", "bookCId"})
public class AdTactics {
    // skipStatus is not part of the key, so each book of a company has exactly one rule.
    private final int skipStatus;
    private final int bookId;
    private final int bookCId;

    public AdTactics(int skipStatus, int bookId, int bookCId) {
        this.skipStatus = skipStatus;
        this.bookId = bookId;
        this.bookCId = bookCId;
    }

    public int getSkipStatus() {
        return skipStatus;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookCId() {
        return bookCId;
    }
}
