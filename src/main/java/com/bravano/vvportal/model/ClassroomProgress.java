package com.bravano.vvportal.model;

/**
 * Where a user stopped in a textbook (chapter and child index) and which book that was.
 */
public class ClassroomProgress {
    public int userId;
    public int chapterIndex;
    public int childIndex;
    public int bookId;

    /**
     * Stores the place and book as given; the indexes are not checked against the book.
     */
    public ClassroomProgress(int userId, int chapterIndex, int childIndex, int bookId) {
        this.userId = userId;
        this.chapterIndex = chapterIndex;
        this.childIndex = childIndex;
        this.bookId = bookId;
    }
}
