package com.bravano.vvportal.viewer.questionbank.data.model;

/**
 * What a user answered on a question page: the typed text or chosen option (index), whether it is
 * right, and whether it has been graded (resolved).
 */
public class UserAnswer {
    public int sourceId;
    public int pageId;
    public String text;
    public boolean checked;
    /**
     * The chosen option's place among the options. For typed answers the text carries the answer.
     */
    public int index;
    /**
     * Stored rows are kept per source, page and user.
     */
    public int userId;
    public boolean resolved;

    public UserAnswer(int sourceId, int pageId, String text, boolean checked, int index, int userId, boolean resolved) {
        this.sourceId = sourceId;
        this.pageId = pageId;
        this.text = text;
        this.checked = checked;
        this.index = index;
        this.userId = userId;
        this.resolved = resolved;
    }
}
