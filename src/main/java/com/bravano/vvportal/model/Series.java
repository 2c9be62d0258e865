package com.bravano.vvportal.model;

import com.bravano.vvportal.database.entity.CourseCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A series (a set of books shown as one shelf or store entry), as the series parser builds it.
 * {@link #books} is the one book list (the rank list's "bookList" reads it); {@link #bookIds}
 * holds the ids of all the series' books as strings, which can be more than the books sent.
 */
public class Series extends BannerItem {

    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String coverMiddle;
    public String coverLarge;
    public int use;
    public String url;
    public String channelCover;
    public String bookAll;
    public ArrayList<BookItem> books;
    /**
     * These are Strings, so compare them with String.valueOf of a book id, as idsOf does.
     */
    public ArrayList<String> bookIds;
    public HashMap<Integer, Integer> bookIndexMap;
    public int newFlag;
    public int updateFlag;
    public int readState;
    public int readProgress;
    public int itemAddBookCount;
    public String intro;
    public int pageId;
    public ArrayList<WebItem> webItems;
    public boolean buyingOrdinary;
    public String shortName;
    public int libId;
    public int subType;
    public int coverShowStatus;
    public String videoUrl;
    public String coverPath;
    public String coverVersion;
    public int assetId;
    public Object payload;
    public String extraInfo;
    public int flag;
    /** The card settings of the series' courses, in the order of its course ids. */
    public List<CourseCard> courseCards;

    public AccessInfo selectedAccess;
    public Set<String> accessStates;

    /**
     * Leaves books and bookIds null, so hasMore returns false until they are set.
     */
    public Series(int id, int type) {
        super(id, type);
    }

    public Series(int id, String identifier, int companyId, String companyIdentifier, String name, int type,
                  String coverMiddle, String coverLarge, int use, double price, double originalPrice, String url,
                  String channelCover, String bookAll, ArrayList<BookItem> books, int newFlag, ArrayList<String> bookIds,
                  int readState, int readProgress, long time, String intro, int pageId, ArrayList<WebItem> webItems,
                  ArrayList<AccessInfo> accessInfos, boolean buyingOrdinary, String shortName, int libId, int subType,
                  int coverShowStatus, String videoUrl) {
        super(id, type);
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.coverMiddle = coverMiddle;
        this.coverLarge = coverLarge;
        // The inherited cover URL takes the middle cover; coverLarge is kept only in its own
        // field.
        this.coverUrl = coverMiddle;
        this.use = use;
        this.price = price;
        this.originalPrice = originalPrice;
        this.url = url;
        this.channelCover = channelCover;
        this.bookAll = bookAll;
        this.books = books;
        this.newFlag = newFlag;
        // Only null falls back to idsOf; a list passed in, even an empty one, is kept as is.
        this.bookIds = bookIds != null ? bookIds : idsOf(bookAll, books);
        this.readState = readState;
        this.readProgress = readProgress;
        this.time = time;
        this.intro = intro;
        // summary and title copy intro and shortName once, here; later changes to either are not
        // carried over.
        this.summary = intro;
        this.pageId = pageId;
        this.webItems = webItems;
        this.accessInfos = accessInfos;
        this.buyingOrdinary = buyingOrdinary;
        this.shortName = shortName;
        this.title = shortName;
        this.libId = libId;
        this.subType = subType;
        this.coverShowStatus = coverShowStatus;
        this.videoUrl = videoUrl;
    }

    /** The ids the server lists in "book_all" (comma separated), else those of the books given. */
    private static ArrayList<String> idsOf(String bookAll, ArrayList<BookItem> books) {
        ArrayList<String> ids = new ArrayList<>();
        // Ids are trimmed and blank entries skipped, so " 12, ,15 " gives ["12", "15"]. Duplicates
        // are kept.
        if (bookAll != null && !bookAll.trim().isEmpty()) {
            for (String id : bookAll.split(",")) {
                if (!id.trim().isEmpty()) ids.add(id.trim());
            }
        } else if (books != null) {
            // With no bookAll and null books the result is empty, never null.
            for (BookItem book : books) ids.add(String.valueOf(book.id));
        }
        return ids;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** More books than the detail page lists: the series names more ids than it holds books. */
    public boolean hasMore() {
        // For example, 10 ids and 6 books gives true; if either list is null the answer is false.
        return books != null && bookIds != null && bookIds.size() > books.size();
    }
}
