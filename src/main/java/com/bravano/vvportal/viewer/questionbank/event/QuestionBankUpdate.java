package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;

/**
 * EventBus event: the answers of this question changed.
 */
public class QuestionBankUpdate {
    public QuestionBank questionBank;

    public QuestionBankUpdate(QuestionBank questionBank) {
        this.questionBank = questionBank;
    }
}
