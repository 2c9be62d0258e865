package com.bravano.vvportal.course.datasource.local;

/**
 * The collection counts of a course lesson (cards, tests, wrong answers) with the pages that list
 * the collected cards and the wrong answers.
 */
public class CourseLocal {
    public int courseId;
    public int lessonId;
    public int cardCount;
    public int testCount;
    public int wrongTestCount;
    public String cardUrl;
    public String wrongUrl;

    /**
     * Arguments follow the field order. The three counts are adjacent ints and the two urls
     * adjacent Strings, so a swap compiles.
     */
    public CourseLocal(int courseId, int lessonId, int cardCount, int testCount, int wrongTestCount, String cardUrl, String wrongUrl) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.cardCount = cardCount;
        this.testCount = testCount;
        this.wrongTestCount = wrongTestCount;
        this.cardUrl = cardUrl;
        this.wrongUrl = wrongUrl;
    }
}
