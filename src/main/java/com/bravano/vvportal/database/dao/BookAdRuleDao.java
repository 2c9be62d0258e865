/*
 * Declares a lookup of an AdTactics rule by book and company id, and a single insert.
 */
package com.bravano.vvportal.database.dao;

public interface BookAdRuleDao {
    com.bravano.vvportal.database.entity.AdTactics findByBookAndCompany(int bookId, int bookCompanyId);

    void insert(com.bravano.vvportal.database.entity.AdTactics newBookAdRule);
}
