package com.bravano.vvportal.viewer.questionbank.data.model;

import java.util.ArrayList;

/**
 * The question on one page of a source (type 4 is fill-in, the others choose options), its
 * options and the user's answers with their grading.
 */
public class QuestionBank {
    public int sourceId;
    public int pageId;
    public int type;
    /**
     * Starts as an empty list, so a question with no options is saved as "[]" rather than null.
     */
    public ArrayList<QuestionAnswer> answers = new ArrayList<>();
    /**
     * Final, so its state changes only through its fields, which PageBox.refresh reads.
     */
    public final CheckState checkState = new CheckState();

    public QuestionBank(int sourceId, int pageId, int type) {
        this.sourceId = sourceId;
        this.pageId = pageId;
        this.type = type;
    }

    /** The user's answers; loaded once graded, allChecked when the question is answered right. */
    public static class CheckState {
        public ArrayList<UserAnswer> userAnswers = new ArrayList<>();
        public boolean loaded;
        public boolean allChecked;
    }
}
