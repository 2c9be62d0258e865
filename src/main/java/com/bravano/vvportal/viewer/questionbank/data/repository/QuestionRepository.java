/*
 * Loads every question of a source into a map keyed by page number as text, then attaches the
 * current user's stored answers to the matching questions. The question rows are read first
 * because the answer pass can only attach answers to pages already in the map. Each cursor is
 * closed in a finally block even when reading fails.
 */
package com.bravano.vvportal.viewer.questionbank.data.repository;

import android.database.Cursor;

import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;
import com.bravano.vvportal.viewer.questionbank.data.model.UserAnswer;

import java.util.ArrayList;
import java.util.HashMap;

/** Reads a source's questions with the current user's answers. */
public class QuestionRepository {
    private static final QuestionRepository INSTANCE = new QuestionRepository();

    public static QuestionRepository getInstance() {
        return INSTANCE;
    }

    /** page number (as text) -> the question on that page. */
    public HashMap<String, QuestionBank> queryQuestions(CourseDbConnection conn, int sourceId) {
        HashMap<String, QuestionBank> map = new HashMap<>();
        String[] args = {String.valueOf(sourceId)};
        Cursor c = conn.query("question", new String[]{"page_id", "type", "answers"}, "source_id=?", args, null, null, null);
        try {
            while (c.moveToNext()) {
                QuestionBank bank = new QuestionBank(sourceId, c.getInt(0), c.getInt(1));
                // The options come back from the JSON column written by QuestionBankStore.
                ArrayList<QuestionAnswer> answers = GsonUtils.fromJson(c.getString(2), GsonUtils.getListType(QuestionAnswer.class));
                // When the JSON yields null, the bank keeps the empty list it was created with, so
                // answers is never null.
                if (answers != null) bank.answers = answers;
                map.put(String.valueOf(bank.pageId), bank);
            }
        } finally {
            conn.closeCursor(c);
        }
        // Only the current user's answers are loaded. getCurrentUser() is dereferenced directly,
        // so a user must be logged in.
        int userId = BaseApplication.instance.getCurrentUser().id;
        Cursor a = conn.query("user_answer", new String[]{"page_id", "text", "checked", "answer_index", "resolved"},
                "source_id=? AND user_id=?", new String[]{String.valueOf(sourceId), String.valueOf(userId)}, null, null, null);
        try {
            while (a.moveToNext()) {
                // The page number is turned into text to match the map keys. Answers for a page
                // that has no question row are skipped. Several rows for one page are all added,
                // in cursor order.
                QuestionBank bank = map.get(String.valueOf(a.getInt(0)));
                if (bank != null) {
                    bank.checkState.userAnswers.add(new UserAnswer(sourceId, a.getInt(0), a.getString(1), a.getInt(2) == 1,
                            a.getInt(3), userId, a.getInt(4) == 1));
                }
            }
        } finally {
            conn.closeCursor(a);
        }
        return map;
    }
}
