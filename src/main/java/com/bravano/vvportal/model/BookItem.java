package com.bravano.vvportal.model;

import com.bravano.vvportal.database.entity.BookKindInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.record.PreviousMaterialRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A book (or course) of the store and the shelf, as the book parser builds it from the server's
 * book object. Its type is the inherited {@link #type}; the lists' "itemType" and "contentType"
 * readings are that same value.
 */
public class BookItem extends DownloadItem {

    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String author;
    public String copyright;
    public int chargeType;
    public int chargeState;
    public String intro;
    public String shortName;
    public String description;
    public int newFlag;
    public int lastMark;
    public int readState;
    public long salesStartTime;
    public long salesStopTime;
    public double salesPrice;
    public int minTrialPage;
    public float rate;
    public int viewType;
    public boolean buyingOrdinary;
    public List<MediaItem> mediaList;
    /**
     * -1 marks an unknown value apart from 0; columnCount stays -1 after either constructor, since
     * only columnIsOver is passed.
     */
    public int columnIsOver = -1;
    public int columnCount = -1;
    public int displayDetail;
    public int audioCount;
    public int baseSaleCount;
    public int saleCount;
    public long playTime;
    public int vipLevel;
    public int shared;

    /**
     * From here down, neither constructor sets a field; each starts null, 0 or false until
     * assigned.
     */
    public AccessInfo selectedAccess;
    public Set<String> accessStates;

    public int downloadMode;
    public int itemFlag;
    public int assetId;
    public int secret;
    public int itemId;
    public String key;
    public int unlockedIndex;
    public int readRecord;
    public int targetValue;
    public int currentValue;
    public int lastRecordIndex;
    public int lastReadPage;
    public double recordProgress;
    /** The trial terms the server sent with the book (null without any). */
    public BookTrial trial;
    /** The width and height of the book's pages, for the types that have them. */
    public int pageWidth;
    public int pageHeight;
    public int profile;
    /** The series the book belongs to (null for a book on its own). */
    public Series series;
    /** The book's kind and play rule, as the detail parser stores them. */
    public BookKindInfo kindInfo;
    /** The user's last studied place in the book (null without one). */
    public PreviousMaterialRecord syncRecord;

    /**
     * Only id and type are set; every other field keeps its default, and the two column fields
     * stay -1.
     */
    public BookItem(int id, int type) {
        super(id, type);
    }

    public BookItem(int id, String identifier, int companyId, String companyIdentifier, String name, String author,
                    String copyright, int chargeType, String coverUrl, double price, double originalPrice, String intro,
                    int pageCount, int newFlag, int lastMark, int readState, long time, long salesStartTime,
                    long salesStopTime, double salesPrice, int minTrialPage, int type, float rate, int viewType,
                    ArrayList<AccessInfo> accessInfos, boolean buyingOrdinary, String shortName, String description,
                    List<MediaItem> mediaList, int columnIsOver, int displayDetail, int audioCount, int baseSaleCount,
                    int saleCount, long playTime, int vipLevel, int shared) {
        super(id, type);
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.author = author;
        this.copyright = copyright;
        this.chargeType = chargeType;
        this.coverUrl = coverUrl;
        this.price = price;
        this.originalPrice = originalPrice;
        this.intro = intro;
        // Summary and intro start the same; a later change to one does not carry over to the
        // other.
        this.summary = intro;
        this.pageCount = pageCount;
        this.newFlag = newFlag;
        this.lastMark = lastMark;
        this.readState = readState;
        this.time = time;
        this.salesStartTime = salesStartTime;
        this.salesStopTime = salesStopTime;
        this.salesPrice = salesPrice;
        this.minTrialPage = minTrialPage;
        this.rate = rate;
        this.viewType = viewType;
        // The caller's list is kept, not copied.
        this.accessInfos = accessInfos;
        this.buyingOrdinary = buyingOrdinary;
        this.shortName = shortName;
        // The inherited title is the short name, not the full name.
        this.title = shortName;
        this.description = description;
        this.mediaList = mediaList;
        this.columnIsOver = columnIsOver;
        this.displayDetail = displayDetail;
        this.audioCount = audioCount;
        this.baseSaleCount = baseSaleCount;
        this.saleCount = saleCount;
        this.playTime = playTime;
        this.vipLevel = vipLevel;
        this.shared = shared;
    }

    public int getChargeType() {
        return chargeType;
    }

    /** Bought when the member holds a purchase of it (charge state 1), as well as by the banner's purchase state. */
    @Override
    public boolean isPurchased() {
        return chargeState == 1 || super.isPurchased();
    }

    public int getChargeState() {
        return chargeState;
    }

    public int getLastReadPage() {
        return lastReadPage;
    }

    /** Book charge 0 is a free book. */
    public boolean isFree() {
        // Only charge type 0 counts; price and sale window are not looked at.
        return chargeType == 0;
    }

    public boolean isShareable() {
        return shared == 1;
    }

    /** A book of the VIP offer (the server's "ordinary_vip" level is set). */
    public boolean isVipBook() {
        // Any positive level counts; 0 or below is not VIP.
        return vipLevel > 0;
    }

    /** View type 1 is a book whose detail page uses its own title bar style. */
    public boolean hasCustomTitleBar() {
        return viewType == 1;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /** A book can be tried when it has trial pages. */
    public boolean supportsTrial() {
        // A trial page count of 0 or below means no trial.
        return minTrialPage > 0;
    }
}
