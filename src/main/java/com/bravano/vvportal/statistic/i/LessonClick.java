/*
 * A row of table "lesson_click": BaseStat's columns plus what was clicked (target, content,
 * sub-content, catalogue) and the project, training and classroom ids. Every value comes in
 * through the constructor.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * A click on a lesson's content, kept until the statistics are sent.
 */
@Entity(tableName = "lesson_click")
public class LessonClick extends BaseStat {
    @ColumnInfo(name = "targetCompanyId")
    public String targetCompanyId;

    @ColumnInfo(name = "targetType")
    public String targetType;

    @ColumnInfo(name = "targetId")
    public String targetId;

    @ColumnInfo(name = "contentType")
    public String contentType;

    @ColumnInfo(name = "contentId")
    public String contentId;

    @ColumnInfo(name = "subContentType")
    public String subContentType;

    @ColumnInfo(name = "subContentId")
    public String subContentId;

    @ColumnInfo(name = "catalogId")
    public String catalogId;

    @ColumnInfo(name = "projectId")
    public int projectId;

    @ColumnInfo(name = "trainingId")
    public int trainingId;

    /**
     * The field tctCount is stored under the column name "tct", so queries must use "tct".
     */
    @ColumnInfo(name = "tct")
    public int tctCount;

    @ColumnInfo(name = "classroomId")
    public int classroomId;

    /**
     * The four trailing ints come as tctCount, classroomId, projectId, trainingId, not in the
     * order the fields are declared; swapped int arguments still compile.
     */
    public LessonClick(String openAppId, int userId, int userType, String oldVerName, long actTime,
                       String targetCompanyId, String targetType, String targetId, String contentType,
                       String contentId, String subContentType, String subContentId, String catalogId,
                       int tctCount, int classroomId, int projectId, int trainingId) {
        // Reorders the arguments for BaseStat, whose constructor takes userType last.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.subContentType = subContentType;
        this.subContentId = subContentId;
        this.catalogId = catalogId;
        this.tctCount = tctCount;
        this.classroomId = classroomId;
        this.projectId = projectId;
        this.trainingId = trainingId;
    }
}
