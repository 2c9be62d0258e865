package com.bravano.vvportal.viewer.questionbank.event;

/**
 * EventBus event: show the question bank of a source at a page.
 */
public class QuestionTarget {
    public int sourceId;
    public int page;

    public QuestionTarget(int sourceId, int page) {
        this.sourceId = sourceId;
        this.page = page;
    }
}
