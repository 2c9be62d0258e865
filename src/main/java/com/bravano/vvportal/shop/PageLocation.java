/*
 * Holds a reader position within a book and compares it on different subsets of its fields:
 * chapter only, page index only, book plus page index, or full equality.
 */
package com.bravano.vvportal.shop;

import java.util.Objects;

/**
 * 页面位置信息【封装bookId】
 */
public class PageLocation {
    private int bookId;
    private int pageIndex;
    private int chapterIndex;
    private int totalPages;
    private int pageNumber;

    public PageLocation(int bookId, int pageIndex, int chapterIndex, int pageNumber, int totalPages) {
        this.bookId = bookId;
        this.pageIndex = pageIndex;
        this.chapterIndex = chapterIndex;
        this.pageNumber = pageNumber;
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Compares chapterIndex alone, and newLoc must not be null.
     */
    public boolean isSameChapterLocation(PageLocation newLoc) {
        return chapterIndex == newLoc.chapterIndex;
    }

    /**
     * Checks a bare index against this location's pageIndex, without building a second
     * PageLocation.
     */
    public boolean isValidSlideLocation(int newPageIndex) {
        return newPageIndex == pageIndex;
    }

    public boolean isSameSlideLocation(PageLocation newLoc) {
        return pageIndex == newLoc.pageIndex;
    }

    /**
     * totalPages is left out of equality, so two locations that differ only in page count are
     * equal; hashCode uses the same four fields to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || PageLocation.class != obj.getClass()) return false;
        PageLocation that = (PageLocation) obj;
        return bookId == that.bookId && pageIndex == that.pageIndex && chapterIndex == that.chapterIndex && pageNumber == that.pageNumber;
    }

    /**
     * Ignores chapterIndex and pageNumber, so it matches more loosely than equals.
     */
    public boolean isSameBookPageLocation(PageLocation another){
        return bookId == another.bookId && pageIndex == another.pageIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bookId, pageIndex, chapterIndex, pageNumber);
    }
}
