package com.bravano.vvportal.model;

/**
 * A user's membership of a classroom (the classroom's group id, the shelf its books are listed
 * under).
 */
public class ClassroomEntry {
    public int userId;
    public int shelfId;

    /**
     * Both ids are stored as given, with no range check.
     */
    public ClassroomEntry(int userId, int shelfId) {
        this.userId = userId;
        this.shelfId = shelfId;
    }
}
