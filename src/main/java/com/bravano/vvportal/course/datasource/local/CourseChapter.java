package com.bravano.vvportal.course.datasource.local;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A card item the user collected in a course, with the state of its exam resource. groupId is the
 * library of the card resource and resourceId the resource's id (the link tables' libraryId and
 * groupId); groupId and itemId name the item as CourseItemCard does.
 */
@Entity(tableName = "course_chapter")
public class CourseChapter {
    /**
     * An id of 0 lets SQLite assign the _id on insert, because the insert binds it through
     * nullif(?, 0).
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    public int courseId;
    public int groupId;
    public int resourceId;
    public int itemId;
    public int collectId;
    public int userId;
    public long addTime;
    public int state;

    /**
     * state is not set here, so a new chapter starts at 0 until updateState changes it.
     */
    public CourseChapter(int courseId, int groupId, int resourceId, int itemId, int collectId, int userId, long addTime) {
        this.courseId = courseId;
        this.groupId = groupId;
        this.resourceId = resourceId;
        this.itemId = itemId;
        this.collectId = collectId;
        this.userId = userId;
        this.addTime = addTime;
    }
}
