package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.ClassroomPageRecord;

import java.util.List;

/**
 * Access to classroom_page_record rows: the book pages each classroom (groupId) covers.
 */
public interface PageRecordDao {
    void insertAll(List<ClassroomPageRecord> records);

    /**
     * All page records of the classroom, or an empty list.
     */
    List<ClassroomPageRecord> getPages(int groupId);

    /**
     * Drops the page records of every listed classroom in one statement.
     */
    void deleteByGroupIds(List<Integer> groupIds);
}
