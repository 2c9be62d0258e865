package com.bravano.vvportal.course.datasource.local;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Places an item in a card resource: groupId is the resource's id, libraryId its group.
 */
@Entity(tableName = "rel_course_item_group")
public class ItemIndexEntry {
    /**
     * _id is assigned on insert, and findByResource sorts a resource's items by it.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    public int libraryId;
    public int groupId;
    public int itemId;

    public ItemIndexEntry(int libraryId, int groupId, int itemId) {
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
