package com.bravano.vvportal.course.datasource.local;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * An item of a card resource in the old format: front and reverse text cut from one zip, each side
 * with its listening state. groupId is the card resource's library; position is
 * "frontStart,frontLength;reverseStart,reverseLength".
 */
@Entity(tableName = "course_item_card", primaryKeys = {"groupId", "itemId"})
public class CourseItemCard {
    // groupId and itemId together are the key, and insertAll replaces a stored row with the same
    // pair.
    public int groupId;
    public int itemId;
    public String itemName;
    public String itemIdentify;
    public String signIdf;
    public String position;
    public String zipFile;
    public int frontListenStatus;
    public int frontRecordTime;
    public String frontListenFile;
    public int reverseListenStatus;
    public int reverseRecordTime;
    public String reverseListenFile;
    public int front;
    public int reverse;
    public String baseUrl;

    /** The four numbers of position; null when position does not hold four. */
    @Ignore
    public int[] positions;

    /** The collected entry of this item, attached after loading; null when it was not collected. */
    @Ignore
    public CourseChapter chapter;

    // chapter is not set here and is not a column, so items read from the database start with it
    // null.
    public CourseItemCard(int groupId, int itemId, String itemName, String itemIdentify, String signIdf, String position,
                          String zipFile, int frontListenStatus, int frontRecordTime, String frontListenFile,
                          int reverseListenStatus, int reverseRecordTime, String reverseListenFile, int front, int reverse,
                          String baseUrl) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemIdentify = itemIdentify;
        this.signIdf = signIdf;
        this.position = position;
        this.zipFile = zipFile;
        this.frontListenStatus = frontListenStatus;
        this.frontRecordTime = frontRecordTime;
        this.frontListenFile = frontListenFile;
        this.reverseListenStatus = reverseListenStatus;
        this.reverseRecordTime = reverseRecordTime;
        this.reverseListenFile = reverseListenFile;
        this.front = front;
        this.reverse = reverse;
        this.baseUrl = baseUrl;
        // "0,512;512,480" gives {0, 512, 512, 480}: the front runs from 0 for 512 and the reverse
        // from 512 for 480. A position with only two numbers gives null.
        this.positions = CourseDetail.parsePositions(position, 4);
    }

    // Any nonzero value counts as present, not only 1.
    public boolean hasFront() {
        return front != 0;
    }

    public boolean hasReverse() {
        return reverse != 0;
    }
}
