package com.bravano.vvportal.record;

/**
 * The lesson of a course the user studies now: the course menu highlights it.
 */
public class RecordTarget {
    public int lessonId;

    /**
     * Any int is accepted; nothing checks that the lesson exists.
     */
    public RecordTarget(int lessonId) {
        this.lessonId = lessonId;
    }
}
