/*
 * Immutable Room row of book_ad_record tying one ad to one book of one company, set once through
 * the constructor and read back through the getters.
 */
package com.bravano.vvportal.database.entity;

import androidx.room.Entity;

/**
 * Which ad belongs to which book of which company.
 */
@Entity(tableName = "book_ad_record", primaryKeys = {"adId", "bookId", "bookCId"})
public class AdRecord {
    // All three ids together form the primary key, so each pairing is stored at most once.
    private final int adId;
    private final int bookId;
    private final int bookCId;

    public AdRecord(int adId, int bookId, int bookCId) {
        this.adId = adId;
        this.bookId = bookId;
        this.bookCId = bookCId;
    }

    public int getAdId() {
        return adId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookCId() {
        return bookCId;
    }
}
