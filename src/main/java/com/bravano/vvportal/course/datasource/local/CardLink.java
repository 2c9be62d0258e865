package com.bravano.vvportal.course.datasource.local;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Links a course lesson to a card resource: groupId is the resource's id, libraryId its group.
 */
@Entity(tableName = "rel_course_lesson_group")
public class CardLink {
    /**
     * Room generates _id; the constructor leaves it 0, which Room treats as unset on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    public int bookId;
    public int lessonId;
    /**
     * Note the naming: groupId here is the resource's id (CardResource.id), and libraryId is its
     * group (CardResource.groupId).
     */
    public int groupId;
    public int libraryId;

    public CardLink(int bookId, int lessonId, int groupId, int libraryId) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.groupId = groupId;
        this.libraryId = libraryId;
    }
}
