package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.AdRecord;

import java.util.List;

/**
 * Access to the ad records of a book and company pair.
 */
public interface AdDb {
    /**
     * Removes every ad record stored for this book and company pair.
     */
    void delete(int bookId, int bookCId);

    void insertAll(List<AdRecord> records);
}
