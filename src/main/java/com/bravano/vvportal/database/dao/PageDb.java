package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.ClassroomEntry;

import java.util.List;

/**
 * Access to classroom_entry rows: which classrooms (shelfId, the classroom's groupId) each user has.
 */
public interface PageDb {
    void insertAll(List<ClassroomEntry> entries);

    /**
     * All of the user's entries, or an empty list when there are none.
     */
    List<ClassroomEntry> getEntries(int userId);

    /**
     * Drops every classroom entry of the user.
     */
    void deleteByUser(int userId);
}
