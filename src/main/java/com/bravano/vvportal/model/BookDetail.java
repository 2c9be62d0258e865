package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.shop.BuyChannel;

import org.json.JSONObject;

import java.util.List;

/**
 * A book's detail page data, as the detail parser builds it: the book, its counts, related books,
 * custom fields, up to four intro tabs and the buy channels ({@link #goodsInfo}).
 * {@link #resumeState} is the server's result code for the request (1 is success).
 */
public class BookDetail {
    public BookItem book;
    public String isbn;
    public String tag;
    public long openTime;
    public String fileSize;
    public int contentCategory;
    public String contentCategoryText;
    public int saleCount;
    public int studyCount;
    public int readCount;
    public List<BookItem> relevantBooks;
    public int collectState;
    public int resumeState;
    public int wordCount;
    public CourseInfo courseInfo;
    public int profile;
    public String backgroundUrl;
    public String intro;
    public String description;
    public List<CustomField> customFields;
    /** Each tab is {title, content}; see {@link #isValidTab(String[])}. */
    public String[] firstTab;
    public String[] secondTab;
    public String[] thirdTab;
    public String[] fourthTab;
    public int discussStatus;
    public int approveStatus;
    public String discussUrl;
    public List<BuyChannel> goodsInfo;
    public int teacherFlag;
    public String teacherQrUrl;
    /** The user as this page sees them: signed in, and what they may do here. */
    public final DetailUserInfo userInfo = new DetailUserInfo();

    public BookDetail(BookItem book, String isbn, String tag, long openTime, String fileSize, int contentCategory,
                      String contentCategoryText, int saleCount, int readCount, List<BookItem> relevantBooks,
                      int collectState, int resumeState, int wordCount, CourseInfo courseInfo, int profile,
                      String backgroundUrl, String description, List<CustomField> customFields, String firstTab,
                      String secondTab, String thirdTab, String fourthTab, int discussStatus, int approveStatus,
                      String discussUrl, List<BuyChannel> goodsInfo) {
        this.book = book;
        this.isbn = isbn;
        this.tag = tag;
        this.openTime = openTime;
        this.fileSize = fileSize;
        this.contentCategory = contentCategory;
        this.contentCategoryText = contentCategoryText;
        this.saleCount = saleCount;
        // studyCount starts as the sale count; no separate study count is passed in.
        this.studyCount = saleCount;
        this.readCount = readCount;
        this.relevantBooks = relevantBooks;
        this.collectState = collectState;
        this.resumeState = resumeState;
        this.wordCount = wordCount;
        this.courseInfo = courseInfo;
        this.profile = profile;
        this.backgroundUrl = backgroundUrl;
        // The intro is taken from the book, and is null without a book.
        this.intro = book != null ? book.intro : null;
        this.description = description;
        this.customFields = customFields;
        this.firstTab = toTab(firstTab);
        this.secondTab = toTab(secondTab);
        this.thirdTab = toTab(thirdTab);
        this.fourthTab = toTab(fourthTab);
        this.discussStatus = discussStatus;
        this.approveStatus = approveStatus;
        this.discussUrl = discussUrl;
        this.goodsInfo = goodsInfo;
    }

    /** An intro tab arrives as a JSON object with its "title" and "content". */
    private static String[] toTab(String json) {
        // Null, empty or unparseable JSON gives a null tab, which isValidTab rejects.
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject jo = new JSONObject(json);
            // optString gives "" for a missing key, so a tab without its title or content still
            // fails isValidTab.
            return new String[]{jo.optString("title"), jo.optString("content")};
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isValidTab(String[] tab) {
        // Title and content must both be non-empty; a tab with only a title is not valid.
        return tab != null && tab.length == 2 && tab[0] != null && !tab[0].isEmpty() && tab[1] != null && !tab[1].isEmpty();
    }

    public boolean hasDiscuss() {
        return discussStatus == 1;
    }

    /** A collected (or paid) book is on the shelf. */
    public boolean isInBookshelf() {
        return collectState == 1;
    }
}
