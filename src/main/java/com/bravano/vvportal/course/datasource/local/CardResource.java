package com.bravano.vvportal.course.datasource.local;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.List;

/**
 * A course card resource: its front and reverse files, the item list and the zips the item images
 * are cut from, all under baseUrl. As in the link tables, id is the resource's own id and groupId
 * the library it belongs to; courseId, name and version make its decryption key.
 */
@Entity(tableName = "card_resource", primaryKeys = {"id", "groupId"})
public class CardResource {
    // The key is id plus groupId, so the same id in two libraries is stored as two rows.
    public int id;
    public int groupId;
    public int courseId;
    public String name;
    public String version;
    public String baseUrl;
    public String frontFile;
    public String reverseFile;
    public String itemListFile;
    /** Zip file names; an item of the new format names its zip by index into this list. */
    @NonNull
    public List<String> zipUrls;

    public CardResource(int id, int groupId, int courseId, String name, String version, String baseUrl,
                        String frontFile, String reverseFile, String itemListFile, @NonNull List<String> zipUrls) {
        this.id = id;
        this.groupId = groupId;
        this.courseId = courseId;
        this.name = name;
        this.version = version;
        this.baseUrl = baseUrl;
        this.frontFile = frontFile;
        this.reverseFile = reverseFile;
        this.itemListFile = itemListFile;
        this.zipUrls = zipUrls;
    }
}
