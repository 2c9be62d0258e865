package com.bravano.vvportal.database.entity;

import java.io.Serializable;

/**
 * How a course's card is shown (display type, background colour) and which of its collect and
 * error-item functions are switched on (func_model).
 */
public class CourseCard implements Serializable {

    /**
     * Mirrors course_card, which lives in the main database, not the course one.
     */
    public int courseId;
    public int cardDisplayType;
    /**
     * Kept as text, as course_card's TEXT column holds it.
     */
    public String cardBackgroundColor;
    /**
     * These switches are ints, as course_card's INTEGER columns store them, not booleans.
     */
    public int isCollect;
    public int isCollectedGroup;
    public int isErrorItem;

    public CourseCard(int courseId, int cardDisplayType, String cardBackgroundColor, int isCollect,
                      int isCollectedGroup, int isErrorItem) {
        this.courseId = courseId;
        this.cardDisplayType = cardDisplayType;
        this.cardBackgroundColor = cardBackgroundColor;
        this.isCollect = isCollect;
        this.isCollectedGroup = isCollectedGroup;
        this.isErrorItem = isErrorItem;
    }
}
