/*
 * Holds one study record for the viewer_study table as a Room entity extending BaseStat, with
 * target, content, position and timing fields. Fields marked @ColumnInfo are stored, some under
 * shorter column names such as tct, tid, contentLen and step1send that the DAO queries use.
 * @Ignore fields exist only in memory and keep their defaults when a row is loaded. Equality and
 * hashing use just the target identifiers, bookViewNo and actTime, so two records that differ only
 * in other fields count as equal.
 */
package com.bravano.vvportal.statistic.i;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.Date;
import java.util.Objects;

/**
 * 学习记录
 */

@Entity(tableName = "viewer_study")
public class ViewerStudy extends BaseStat {

    @ColumnInfo(name = "tct")
    public int tctCount;

    @ColumnInfo(name = "targetCompanyId")
    public String targetCompanyId;

    @ColumnInfo(name = "targetType")
    public String targetType;

    @ColumnInfo(name = "targetId")
    public String targetId;

    @ColumnInfo(name = "bookViewNo")
    public String bookViewNo;

    /**
     * Stored as column tid, which ViewerStudyDao groups by and filters on.
     */
    @ColumnInfo(name = "tid")
    public String studyKey;

    @ColumnInfo(name = "projectId")
    public int projectId;

    @ColumnInfo(name = "trainingId")
    public int trainingId;

    @ColumnInfo(name = "classroomId")
    public int classroomId;

    @ColumnInfo(name = "mediaPosition")
    public long mediaPosition;

    @ColumnInfo(name = "realTime")
    public long realTime;

    @ColumnInfo(name = "contentLen")
    public int contentLength;

    @ColumnInfo(name = "lessonType")
    public int lessonType;

    @ColumnInfo(name = "bookType")
    public int bookType;

    /**
     * Stored as step1send; isStep1Sent treats only the value 1 as sent.
     */
    @ColumnInfo(name = "step1send")
    public int step1Sent;

    @Ignore
    public long startPos;

    @Ignore
    public long endPos;

    @Ignore
    public long startTimePos;

    @Ignore
    public long endTimePos;

    @Ignore
    public String firstActTitle;

    @Ignore
    public String lastActTitle;

    @Ignore
    public String targetTitle;

    /**
     * The DAO passes cursor values to this constructor by position, so the parameter order
     * matters; classroomId comes before projectId and trainingId here.
     */
    public ViewerStudy(
            String openAppId,
            int userId,
            int userType,
            String oldVerName,
            long actTime,

            String targetCompanyId,
            String targetType,
            String targetId,
            String bookViewNo,
            String studyKey,
            int tctCount,
            int classroomId,
            int projectId,
            int trainingId,
            long mediaPosition,
            long realTime,
            int contentLength,
            int lessonType,
            int bookType,
            int step1Sent) {

        // BaseStat receives userType last, unlike this constructor's own parameter list, so the
        // arguments are reordered on the way up.
        super(openAppId, userId, oldVerName, actTime, userType);

        this.step1Sent = step1Sent;
        this.mediaPosition = mediaPosition;
        this.realTime = realTime;
        this.contentLength = contentLength;
        this.lessonType = lessonType;
        this.bookType = bookType;

        this.classroomId = classroomId;
        this.tctCount = tctCount;
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;

        this.bookViewNo = bookViewNo;
        this.studyKey = studyKey;
        this.projectId = projectId;
        this.trainingId = trainingId;
    }

    /**
     * True only for exactly 1; 0, 2 or any other value counts as not sent.
     */
    public boolean isStep1Sent() {
        return step1Sent == 1;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ViewerStudy. id,
     * studyKey and every numeric field except actTime are ignored. Example: two records with the
     * same target fields, bookViewNo and actTime but different mediaPosition are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ViewerStudy.class != o.getClass()) return false;
        ViewerStudy that = (ViewerStudy) o;
        return (
                Objects.equals(targetCompanyId, that.targetCompanyId) &&
                        Objects.equals(targetType, that.targetType) &&
                        Objects.equals(targetId, that.targetId) &&
                        Objects.equals(actTime, that.actTime) &&
                        Objects.equals(bookViewNo, that.bookViewNo)
        );
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                targetCompanyId,
                targetType,
                targetId,
                bookViewNo,
                actTime
        );
    }

    /**
     * Prints realTime and actTime twice, once raw and once formatted with the inherited
     * dateFormat. The formatting multiplies each value by 1000 because Date expects milliseconds,
     * so both values are treated as seconds.
     */
    @Override
    public String toString() {
        return "StaViewerStudy{" +
                ", tt='" + targetType + '\'' +
                ", ti='" + targetId + '\'' +
                ", tid='" + studyKey + '\'' +
                ", tct=" + tctCount +
                ", projectId=" + projectId +
                ", trainingId=" + trainingId +
                ", classroomId=" + classroomId +
                ", mediaPosition=" + mediaPosition +
                ", realTime=" + realTime +
                ", realTime=" + dateFormat.format(new Date(realTime * 1000)) +
                ", actTime=" + actTime +
                ", actTime=" + dateFormat.format(new Date(actTime * 1000)) +
                ", contentLen=" + contentLength +
                ", lessonType=" + lessonType +
                ", bookType=" + bookType +
                ", til='" + targetTitle + '\'' +
                ", fat='" + firstActTitle + '\'' +
                ", lat='" + lastActTitle + '\'' +
                ", stp=" + startTimePos +
                ", etp=" + endTimePos +
                ", sp=" + startPos +
                ", ep=" + endPos +
                '}';
    }
}
