package com.bravano.vvportal.viewer.questionbank.control.bean;

/**
 * One queued download: a book, course or media item (id and type), the book it belongs to, its
 * stored status (3 complete) and the flags of the request that queued it.
 */
public class DownloadTask {
    public int id;
    public int type;
    public int bookId;
    public int parentId;
    public int itemId;
    public int groupId;
    public int companyId;
    public String companyIdentifier;
    public int userId;
    public String token;
    public int channel;
    /**
     * The stored status (3 is complete), kept apart from the shown progress.
     */
    public int status;
    /** The download's shown progress in percent (3 once it is queued). */
    public int progress;
    public int subId;
    /** Queued with its series rather than on its own. */
    public boolean isBatch;
    public String url;
    /** Queued from a viewer: the download goes on when reading is cancelled. */
    public boolean fromViewer;
    /** Queued to be read at once. */
    public boolean read;
    public boolean canDelete;
    public boolean landscape;
    /** A loading notice is still owed to the screen that asked (see DownloadChecker). */
    public boolean isLoading;
}
