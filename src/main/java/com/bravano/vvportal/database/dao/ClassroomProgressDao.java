package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.ClassroomProgress;

/**
 * Access to classroom_progress rows: which book a user last matched for a page.
 */
public interface ClassroomProgressDao {
    /**
     * A progress for the same user and page replaces the stored one.
     */
    void insert(ClassroomProgress progress);

    /**
     * Null when the user has no progress for this page.
     */
    ClassroomProgress find(int userId, int chapterIndex, int childIndex);
}
