package com.bravano.vvportal.model;

/**
 * The page width and height of a book's pages.
 */
public class PageSize {
    public int width;
    public int height;

    /**
     * Stored as given; zero or negative sizes are not rejected.
     */
    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
