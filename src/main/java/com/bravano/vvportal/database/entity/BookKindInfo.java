package com.bravano.vvportal.database.entity;

/**
 * A book's kind and play rule, from its book_extend_field.
 */
public class BookKindInfo {

    public int bookKind;
    public int bookId;
    public int playRuleType;

    /**
     * Takes bookKind before bookId, the reverse of book_kind's column order.
     */
    public BookKindInfo(int bookKind, int bookId, int playRuleType) {
        this.bookKind = bookKind;
        this.bookId = bookId;
        this.playRuleType = playRuleType;
    }
}
