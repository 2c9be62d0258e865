package com.bravano.vvportal.model;

/**
 * A book of a classroom group as a page record: the textbook page (chapter index and page number)
 * it covers is filled in from the classroom table.
 */
public class ClassroomPageRecord {
    public int groupId;
    public int bookId;
    public int companyId;
    /**
     * The constructor leaves these 0 until they are filled in from the classroom table.
     */
    public int chapterIndex;
    public int pageNumber;

    public ClassroomPageRecord(int groupId, int bookId, int companyId) {
        this.groupId = groupId;
        this.bookId = bookId;
        this.companyId = companyId;
    }

}
