/*
 * Value holder for one web entry: the constructor copies its 36 arguments into same-named fields
 * without checks. The static isNewsUrlType classifies a news type code without needing an
 * instance. Several values are kept in two forms, and nothing here keeps those pairs in step.
 */
package com.bravano.vvportal.model;

/**
 * A web entry of a series or a news list (a news page, an activity, a daily card), as the web and
 * news parsers build it; times are in milliseconds.
 */
public class WebItem {
    public int webUrlId;
    public int seriesId;
    public String title;
    public String description;
    public int webOrder;
    public int serviceType;
    public int serviceId;
    public int webType;
    public int webStyle;
    public int expandStatus;
    public String url;
    public String coverUrl;
    /**
     * Set from its own argument, separately from the int readFlag, so the two can differ and
     * neither is derived from the other.
     */
    public boolean read;
    public String source;
    public int likeCount;
    /**
     * startTime and endTime are millisecond longs, while reserveStart and reserveEnd are strings.
     * Nothing here converts between them or checks that start comes before end.
     */
    public long startTime;
    public String reserveStart;
    public long endTime;
    public String reserveEnd;
    public int titleHidden;
    /**
     * likeEnabled, commentEnabled, shareEnabled and titleHidden are int flags rather than
     * booleans, and any value passed in is stored unchecked.
     */
    public int likeEnabled;
    public int commentEnabled;
    public int shareEnabled;
    public int coverStyle;
    public int commentCount;
    public int shareCount;
    public String coverVertical;
    public long createTime;
    public int listType;
    public String bgmUrl;
    public String bgmName;
    /**
     * Kept as a string, unlike spentTime, which is an int, so callers must parse it themselves if
     * they need a number.
     */
    public String bgmPlayTime;
    public int readFlag;
    public int spentTime;
    public int resSource;
    public int readCount;

    public WebItem(int webUrlId, int seriesId, String title, String description, int webOrder, int serviceType,
                   int serviceId, int webType, int webStyle, int expandStatus, String url, String coverUrl, boolean read,
                   String source, int likeCount, long startTime, String reserveStart, long endTime, String reserveEnd,
                   int titleHidden, int likeEnabled, int commentEnabled, int shareEnabled, int coverStyle,
                   int commentCount, int shareCount, String coverVertical, long createTime, int listType,
                   String bgmUrl, String bgmName, String bgmPlayTime, int readFlag, int spentTime, int resSource,
                   int readCount) {
        this.webUrlId = webUrlId;
        this.seriesId = seriesId;
        this.title = title;
        this.description = description;
        this.webOrder = webOrder;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.webType = webType;
        this.webStyle = webStyle;
        this.expandStatus = expandStatus;
        this.url = url;
        this.coverUrl = coverUrl;
        this.read = read;
        this.source = source;
        this.likeCount = likeCount;
        this.startTime = startTime;
        this.reserveStart = reserveStart;
        this.endTime = endTime;
        this.reserveEnd = reserveEnd;
        this.titleHidden = titleHidden;
        this.likeEnabled = likeEnabled;
        this.commentEnabled = commentEnabled;
        this.shareEnabled = shareEnabled;
        this.coverStyle = coverStyle;
        this.commentCount = commentCount;
        this.shareCount = shareCount;
        this.coverVertical = coverVertical;
        this.createTime = createTime;
        this.listType = listType;
        this.bgmUrl = bgmUrl;
        this.bgmName = bgmName;
        this.bgmPlayTime = bgmPlayTime;
        this.readFlag = readFlag;
        this.spentTime = spentTime;
        this.resSource = resSource;
        this.readCount = readCount;
    }

    /** News type 1 is a link news item: its page is the news URL, not the access URL. */
    public static boolean isNewsUrlType(int newsType) {
        // Example: isNewsUrlType(1) is true, while 0 or 2 gives false. It takes the code as an
        // argument rather than reading webType or serviceType, so the caller picks which value to
        // test.
        return newsType == 1;
    }
}
