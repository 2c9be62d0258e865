/*
 * Rewrites a question and its users' answers for one source and page inside a single transaction,
 * so readers see either the old rows or the new ones. The option list is stored as one JSON
 * column, and each user answer is stored as its own row in user_answer.
 */
package com.bravano.vvportal.viewer.questionbank.data.repository;

import android.content.ContentValues;

import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;
import com.bravano.vvportal.viewer.questionbank.data.model.UserAnswer;

/** Writes a question with its options and the answers it holds (tables question, user_answer). */
public class QuestionBankStore {
    private static final QuestionBankStore INSTANCE = new QuestionBankStore();

    public static QuestionBankStore getInstance() {
        return INSTANCE;
    }

    /** Replaces what is stored for the bank's page, in one transaction. */
    public void save(CourseDbConnection conn, QuestionBank bank) {
        String[] args = {String.valueOf(bank.sourceId), String.valueOf(bank.pageId)};
        conn.beginTransaction();
        try {
            // Removing the old question row first keeps one row per source and page when a bank is
            // saved again.
            conn.delete("question", "source_id=? AND page_id=?", args);
            ContentValues question = new ContentValues();
            question.put("source_id", bank.sourceId);
            question.put("page_id", bank.pageId);
            question.put("type", bank.type);
            question.put("answers", GsonUtils.toJson(bank.answers));
            conn.insert("question", null, question);

            // All deletes run before any insert. A user with several answers, for example two
            // chosen options, would otherwise lose the first inserted row when the loop reached
            // the second answer. Users with no answer in the list keep their stored rows, and an
            // empty list touches no user_answer rows at all.
            for (UserAnswer a : bank.checkState.userAnswers) {
                conn.delete("user_answer", "source_id=? AND page_id=? AND user_id=?",
                        new String[]{args[0], args[1], String.valueOf(a.userId)});
            }
            for (UserAnswer a : bank.checkState.userAnswers) {
                ContentValues values = new ContentValues();
                values.put("source_id", a.sourceId);
                values.put("page_id", a.pageId);
                values.put("user_id", a.userId);
                values.put("text", a.text);
                values.put("checked", a.checked ? 1 : 0);
                values.put("answer_index", a.index);
                values.put("resolved", a.resolved ? 1 : 0);
                conn.insert("user_answer", null, values);
            }
            // Without this call, endTransaction rolls back every delete and insert above. An
            // exception thrown earlier skips it, so a failed save leaves the previous rows intact.
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }
}
