/*
 * Carries one book's metadata, file and download locations, and state and purchase codes as public
 * mutable fields. A single wide constructor copies a subset of its arguments into those fields.
 * Two predicates read the numeric codes: isSpecial tests state 99 and isPurchased tests
 * purchaseState 1, the same purchase code BannerItem uses.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class BookInfo implements Serializable {

    public int bookType;
    public String filePath;
    public int state;
    public int version;
    public String thumbnail;
    public int ordinal;
    public String downloadUrl;
    public int priority;
    public double rating;
    public String source;
    public long updatedAt;
    public int purchaseState;
    public String previewUrl;
    public String audioUrl;
    public String videoUrl;
    public String pdfUrl;
    public String epubUrl;
    public String subtitle;
    /**
     * Filled from the constructor's code argument; the keywords argument fills the separate
     * keywords field.
     */
    public String keyword;
    public int pageCount;
    public int level;
    public boolean enabled;
    /**
     * The only final field: assigned once in the constructor and fixed afterwards, unlike every
     * other field here.
     */
    public final String key;
    public String title;
    public String isbn;
    public String keywords;
    public String edition;
    public String category;
    public String author;
    public String ownerName;
    public String coverUrl;
    public String summary;
    public String publisher;
    public String language;
    public String series;
    public String pubDate;

    public AccessInfo access;
    public String remark;

    /**
     * Sets every field exactly once and neither checks nor converts any argument. Null strings and
     * a null access therefore stay null, and code that reads them has to allow for that.
     */
    public BookInfo(
            int bookType,
            String filePath,
            int state,
            int version,
            String thumbnail,
            int ordinal,
            AccessInfo access,
            String ownerName,
            String languageY,
            String pubDateY,
            String keywordX,
            int levelX,
            int priority,
            double rating,
            String source,
            long updatedAt,
            long createdAt,
            long expireAt,
            int purchaseState,
            String previewUrl,
            String audioUrl,
            String statusText,
            String tagsX,
            String accessMode,
            String pages,
            String videoUrl,
            String statusX,
            String tagsY,
            String chapters,
            String useYears,
            String downloadUrl,
            String pdfUrl,
            String epubUrl,
            String remark,
            int pageCount,
            String title,
            String subtitle,
            String author,
            String publisher,
            String isbn,
            String language,
            String category,
            String series,
            String edition,
            String pubDate,
            String coverUrl,
            String summary,
            String keywords,
            Double price,
            Double originalPrice,
            String code,
            int level,
            boolean enabled,
            String key) {
        this.enabled = enabled;
        this.key = key;
        this.keyword = code;
        this.level = level;

        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.publisher = publisher;
        this.isbn = isbn;
        this.language = language;
        this.category = category;
        this.series = series;
        this.edition = edition;
        this.pubDate = pubDate;
        this.coverUrl = coverUrl;
        this.summary = summary;
        this.keywords = keywords;
        this.pageCount = pageCount;
        this.remark = remark;

        this.bookType = bookType;
        this.filePath = filePath;
        this.state = state;
        this.version = version;
        this.thumbnail = thumbnail;
        this.ordinal = ordinal;
        this.priority = priority;
        this.rating = rating;
        this.source = source;
        this.updatedAt = updatedAt;
        this.ownerName = ownerName;
        this.purchaseState = purchaseState;
        // Stores the caller's AccessInfo reference itself, so a change made through either
        // reference shows in both.
        this.access = access;
        this.previewUrl = previewUrl;
        this.audioUrl = audioUrl;
        this.videoUrl = videoUrl;
        this.downloadUrl = downloadUrl;
        this.pdfUrl = pdfUrl;
        this.epubUrl = epubUrl;
    }

    public boolean isSpecial() {
        // 99 is the one state value singled out here; every other state, including 0, returns
        // false.
        return state == 99;
    }

    public boolean isPurchased() {
        // Only 1 counts as bought; 0 and every other code return false.
        return purchaseState == 1;
    }
}
