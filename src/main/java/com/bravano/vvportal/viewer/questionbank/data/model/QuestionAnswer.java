package com.bravano.vvportal.viewer.questionbank.data.model;

/**
 * One option (or, for a fill-in question, the expected text) of a question; checked marks a
 * correct one, index is its place among the options.
 */
public class QuestionAnswer {
    public String text;
    /**
     * Marks a correct option, not the one the user picked (see QuestionSelectionItem.selected).
     */
    public boolean checked;
    public int index;

    public QuestionAnswer(String text, boolean checked, int index) {
        this.text = text;
        this.checked = checked;
        this.index = index;
    }
}
