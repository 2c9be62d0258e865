package com.bravano.vvportal.course.datasource.local;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * An item of a card resource in the new format: one page cut from a zip of the resource, with its
 * thumbnail, paint and auto-play features and the audio and video lists as JSON text. groupId is
 * the card resource's library; position is "start,length".
 */
@Entity(tableName = "course_detail", primaryKeys = {"groupId", "itemId"})
public class CourseDetail {
    // groupId and itemId together are the key, so one itemId may appear under several groups.
    public int groupId;
    public int itemId;
    public String itemName;
    public String itemIdentify;
    public String signIdf;
    public String position;
    public String zipFile;
    public String baseUrl;
    public String thumbPath;
    public int bookIndex;
    public int pointerCount;
    public int autoPlay;
    public String audioPath;
    public String videoPath;

    /** The two numbers of position; null when position does not hold two. */
    @Ignore
    public int[] positions;

    public CourseDetail(int groupId, int itemId, String itemName, String itemIdentify, String signIdf, String position,
                        String zipFile, String baseUrl, String thumbPath, int bookIndex, int pointerCount, int autoPlay,
                        String audioPath, String videoPath) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemIdentify = itemIdentify;
        this.signIdf = signIdf;
        this.position = position;
        this.zipFile = zipFile;
        this.baseUrl = baseUrl;
        this.thumbPath = thumbPath;
        this.bookIndex = bookIndex;
        this.pointerCount = pointerCount;
        this.autoPlay = autoPlay;
        this.audioPath = audioPath;
        this.videoPath = videoPath;
        // positions is worked out only here, so changing position later leaves it stale.
        this.positions = parsePositions(position, 2);
    }

    /**
     * The numbers of a position text such as "1200,340" or "0,512;512,480", or null when it is
     * empty, holds another count of numbers, or one is not a number.
     */
    static int[] parsePositions(String position, int count) {
        if (position == null || position.isEmpty()) {
            return null;
        }
        // Commas and semicolons split alike, so "0,512;512,480" gives four parts and fails a count
        // of 2. split drops trailing empty parts, so "1200,340," still passes.
        String[] parts = position.split("[,;]");
        if (parts.length != count) {
            return null;
        }
        int[] values = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                // trim accepts "1200, 340". A value outside int range throws and gives null, and
                // so does an empty part such as the first one in ",340".
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }
}
