/*
 * Stateless singleton Rx mapping step that refreshes a page box's question bank check state and
 * writes the bank to the course database.
 */
package com.bravano.vvportal.viewer.questionbank.control;

import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;

import io.reactivex.functions.Function;

public final class PageBoxRefresher implements Function<Object, Object> {
    public static final PageBoxRefresher INSTANCE = new PageBoxRefresher();

    private PageBoxRefresher() {
    }

    @Override
    public final Object apply(Object obj) {
        PageBox box = (PageBox) obj;
        QuestionBank questionBank = box.info.questionBank;
        QuestionBankHelper.refreshCheckState(questionBank);
        QuestionBankHelper.saveQuestionBank(questionBank);
        // Returns the input box itself so a map chain keeps the same item.
        return box;
    }
}
