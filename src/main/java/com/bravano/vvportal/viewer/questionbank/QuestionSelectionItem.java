package com.bravano.vvportal.viewer.questionbank;

import com.bravano.vvportal.viewer.questionbank.data.model.QuestionAnswer;

/** One option as the question view lists it, and whether the user selected it. */
public class QuestionSelectionItem {
    public QuestionAnswer answer;
    /**
     * The user's choice. Whether the option is correct is answer.checked.
     */
    public boolean selected;

    public QuestionSelectionItem(QuestionAnswer answer, boolean selected) {
        this.answer = answer;
        this.selected = selected;
    }
}
