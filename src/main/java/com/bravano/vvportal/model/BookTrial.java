package com.bravano.vvportal.model;

/**
 * A book's trial terms (the server's book_trial_info): the trial type, how many searches and items
 * it allows, how it is used (try_use_type) with its time, and the start and end of the trial.
 */
public class BookTrial {
    public int bookId;
    public int companyId;
    public int type;
    public int searchLimit;
    public int itemLimit;
    public String bookIdentifier;
    public int useType;
    public int useTime;
    public long startDate;
    public long endDate;

    /**
     * Stores every term as given; it does not check that startDate comes before endDate or that
     * the limits are positive.
     */
    public BookTrial(int bookId, int companyId, int type, int searchLimit, int itemLimit, String bookIdentifier,
                     int useType, int useTime, long startDate, long endDate) {
        this.bookId = bookId;
        this.companyId = companyId;
        this.type = type;
        this.searchLimit = searchLimit;
        this.itemLimit = itemLimit;
        this.bookIdentifier = bookIdentifier;
        this.useType = useType;
        this.useTime = useTime;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
