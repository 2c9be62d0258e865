/*
 * Declares storing BookcaseRecord entries and reading or deleting them per user. Records are read
 * either all at once or capped, and deleted either all for a user or one at a time by user, book
 * and book company.
 */
package com.bravano.vvportal.database.dao;

import java.util.List;

public interface BookcaseRecordDao {
    void insert(com.bravano.vvportal.database.entity.BookcaseRecord bookcaseRecord);

    List<com.bravano.vvportal.database.entity.BookcaseRecord> findByUserId(int userId);

    List<com.bravano.vvportal.database.entity.BookcaseRecord> findByUserIdWithLimit(int userId, int limit);

    void deleteByUserId(int userId);

    void deleteByKey(int userId, int bookId, int bookCompanyId);
}
