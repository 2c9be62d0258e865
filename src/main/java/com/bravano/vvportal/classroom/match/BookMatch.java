package com.bravano.vvportal.classroom.match;

/**
 * A classroom textbook that holds the scanned page: its book id and name, for the user to choose
 * from.
 */
public class BookMatch {
    /**
     * The id the user's choice resolves to; name is only for display.
     */
    public int bookId;
    public String name;

    public BookMatch(int bookId, String name) {
        this.bookId = bookId;
        this.name = name;
    }
}
