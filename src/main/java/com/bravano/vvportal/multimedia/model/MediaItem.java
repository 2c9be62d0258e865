package com.bravano.vvportal.multimedia.model;

import android.text.TextUtils;

import com.bravano.vvportal.record.RecordInfo;
import com.bravano.vvportal.server.ServerUrls;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * One lesson medium of a course or a media book (audio, video or a page), as the lesson parser
 * builds it. {@link #selectState} 1 marks the lesson being played; {@link #sortValue} orders the
 * lessons of a folder.
 */
public class MediaItem implements Serializable {
    public int id;
    public int parentId;
    public int audioType;
    public int sortValue;
    public String title;
    public String url;
    public String subtitleUrl;
    public int subtitleDisplay;
    public int duration;
    public long size;
    public int selectState;
    public int cacheState;
    public int unlockLevel;
    public int hiddenState;
    public int width;
    public int height;
    public int encrypted;
    public String stageId;
    public String imageUrl;
    public long inDate;
    public int htmlProdId;
    public int htmlServiceId;
    public int htmlType;
    public String htmlTitle;
    public String actUrl;
    public int year;
    public int month;
    public int subBookId;
    public String bookAId;
    public int groupType;
    public String alias;
    public int plantActId;
    public String icon;
    public String voucher;
    public String aroId;
    public int showText;
    public String extJson;
    /** The lesson's entry in the course menu (its level and category), linked both ways. */
    public CourseMenuItem menuItem;
    /** The lesson's download as the playlist shows it (PlaylistActions): its state and percent. */
    public int downloadState;
    public int downloadProgress;
    /** The user's study record of the lesson, as the course menu shows it (null without one). */
    public RecordInfo record;

    /**
     * Takes every server field in declaration order. menuItem, the download fields and record are
     * not set here: they start as null or 0 and are filled in later.
     */
    public MediaItem(int id, int parentId, int audioType, int sortValue, String title, String url, String subtitleUrl,
                     int subtitleDisplay, int duration, long size, int selectState, int cacheState, int unlockLevel,
                     int hiddenState, int width, int height, int encrypted, String stageId, String imageUrl,
                     long inDate, int htmlProdId, int htmlServiceId, int htmlType, String htmlTitle, String actUrl,
                     int year, int month, int subBookId, String bookAId, int groupType, String alias, int plantActId,
                     String icon, String voucher, String aroId, int showText, String extJson) {
        this.id = id;
        this.parentId = parentId;
        this.audioType = audioType;
        this.sortValue = sortValue;
        this.title = title;
        this.url = url;
        this.subtitleUrl = subtitleUrl;
        this.subtitleDisplay = subtitleDisplay;
        this.duration = duration;
        this.size = size;
        this.selectState = selectState;
        this.cacheState = cacheState;
        this.unlockLevel = unlockLevel;
        this.hiddenState = hiddenState;
        this.width = width;
        this.height = height;
        this.encrypted = encrypted;
        this.stageId = stageId;
        this.imageUrl = imageUrl;
        this.inDate = inDate;
        this.htmlProdId = htmlProdId;
        this.htmlServiceId = htmlServiceId;
        this.htmlType = htmlType;
        this.htmlTitle = htmlTitle;
        this.actUrl = actUrl;
        this.year = year;
        this.month = month;
        this.subBookId = subBookId;
        this.bookAId = bookAId;
        this.groupType = groupType;
        this.alias = alias;
        this.plantActId = plantActId;
        this.icon = icon;
        this.voucher = voucher;
        this.aroId = aroId;
        this.showText = showText;
        this.extJson = extJson;
    }

    /** The server's is_show_text: 1 shows the lesson's text. */
    public static boolean isTextShown(int showText) {
        return showText == 1;
    }

    /** The exam's address: the lesson's own url when offline or when the course lesson gave none. */
    public String getExamUrl(boolean offline, String lessonUrl) {
        // The ternary binds looser than ||, so this reads (offline || empty) ? url : lessonUrl.
        // Offline always gives url. Online, a null or "" lessonUrl gives url and any other
        // lessonUrl wins.
        return offline || TextUtils.isEmpty(lessonUrl) ? url : lessonUrl;
    }

    public boolean isSelected() {
        return selectState == 1;
    }

    /** A lesson can be shown when it has something to open. */
    public boolean isAvailable() {
        // Null and "" both count as nothing to open, so the lesson needs either a url or an
        // actUrl.
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(actUrl);
    }

    /** A lesson open to try before the course is unlocked (unlock level 0). */
    public boolean isPreview() {
        return unlockLevel == 0;
    }

    public boolean isHidden() {
        return hiddenState == 1;
    }

    /** Cache state 1 is a lesson stored on the device. */
    public boolean isDownloaded() {
        return cacheState == 1;
    }

    /** A media file in the HLS format: a playlist (m3u8) of encrypted segments. */
    public static boolean isHls(String format) {
        // Lowercased first, so "M3U8" matches too. Any format that merely contains the text
        // counts, and null is never HLS.
        return format != null && format.toLowerCase().contains("m3u8");
    }

    /** The app server's address of a media item's HLS playlist. */
    public static String getPlaylistUrl(int mediaId, int bookId, int companyId, String companyIdentifier) {
        return ServerUrls.getApiUrl() + "/data/getHlsPlaylist?media_id=" + mediaId
                + "&book_id=" + bookId + "&company_id=" + companyId + "&company_identifier=" + companyIdentifier;
    }

    /** The address of the playlist's key: the playlist's key URI, asked for this media item. */
    public static String getKeyUrl(int mediaId, int bookId, int companyId, String companyIdentifier, String keyUri) {
        // Uses "&" when keyUri already has a query, so "k?v=1" becomes "k?v=1&media_id=…". keyUri
        // must not be null, since contains would throw.
        return keyUri + (keyUri.contains("?") ? "&" : "?") + "media_id=" + mediaId + "&book_id=" + bookId
                + "&company_id=" + companyId + "&company_identifier=" + companyIdentifier;
    }

    /** The server's lesson_type: a lesson without a known type (missing or 0) can't be shown. */
    public static boolean isUnsupported(int lessonType) {
        // Negative types count as unsupported as well as 0.
        return lessonType <= 0;
    }

    /** The server's encrypt_type 2: the lesson's media comes as an encrypted zip of segments. */
    public static boolean isZipEncrypted(int encryptType) {
        return encryptType == 2;
    }

    /** Lesson type 1 is a file (not audio 2 or video 3) that opens directly. */
    public boolean isDirectOpen() {
        return audioType == 1;
    }

    /** Puts the lessons of a book of the given type in their sort order (descending when asked). */
    public static void sortItems(List<MediaItem> items, int bookType, boolean descending) {
        // Integer.compare avoids the overflow that subtracting sort values could hit.
        // Collections.sort is stable, so lessons with equal sortValue keep their list order.
        Collections.sort(items, (a, b) -> descending ? Integer.compare(b.sortValue, a.sortValue)
                : Integer.compare(a.sortValue, b.sortValue));
    }

    /** Marks every lesson of a stored list as being played or not. */
    public static void updateFlags(List<MediaItem> items, int bookType, boolean selected) {
        for (MediaItem item : items) {
            // Sets every lesson alike, so selected true marks all of them as playing.
            item.selectState = selected ? 1 : 0;
        }
    }

    /** Orders a book's lessons and, when none is marked as played, marks the first available one. */
    public static void setupPlaylist(List<MediaItem> items, int bookType, boolean descending) {
        // Sorting comes first so that "first available" means first in play order.
        sortItems(items, bookType, descending);
        for (MediaItem item : items) {
            // A lesson already marked is kept as it is. An empty list, or one with no available
            // lesson, ends with nothing marked.
            if (item.isSelected()) {
                return;
            }
        }
        for (MediaItem item : items) {
            if (item.isAvailable()) {
                item.selectState = 1;
                return;
            }
        }
    }
}
