package com.bravano.vvportal.pagebox.control.data.model;

import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;

/** A box on a page: its type (7 is a question), the page it is on and, for a question, its bank. */
public class PageBoxInfo {
    public int type;
    public int pageNumber;
    /**
     * Read it only when type is 7; the constructor does not check the two together.
     */
    public QuestionBank questionBank;

    public PageBoxInfo(int type, int pageNumber, QuestionBank questionBank) {
        this.type = type;
        this.pageNumber = pageNumber;
        this.questionBank = questionBank;
    }
}
