/*
 * Stores one answered-right flag per source, page and user in question_answer_state and reads a
 * user's flags for a source back as a page-to-flag map. Writes go through updateAnswer, which
 * deletes the key's row before inserting, so repeated updates leave one row per source, page and
 * user. A single shared instance is used.
 */
package com.bravano.vvportal.viewer.questionbank.data.repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;

import java.util.HashMap;

/** Which pages of a source a user answered right (table question_answer_state). */
public class QuestionAnswerRepository {
    private static final QuestionAnswerRepository INSTANCE = new QuestionAnswerRepository();

    public static QuestionAnswerRepository getInstance() {
        return INSTANCE;
    }

    /** Sets the page's state for the user, replacing the one stored before. */
    public void updateAnswer(CourseDbConnection conn, int sourceId, int pageId, int userId, boolean checked) {
        String[] args = {String.valueOf(sourceId), String.valueOf(pageId), String.valueOf(userId)};
        // The delete and the insert run as two separate statements. Removing the old row first
        // keeps a second update from adding a duplicate row for the same page.
        conn.delete("question_answer_state", "source_id=? AND page_id=? AND user_id=?", args);
        ContentValues values = new ContentValues();
        values.put("source_id", sourceId);
        values.put("page_id", pageId);
        values.put("user_id", userId);
        // Stored as 1 or 0; queryAnswerStates maps exactly 1 back to true, so any other value
        // reads as false.
        values.put("checked", checked ? 1 : 0);
        conn.insert("question_answer_state", null, values);
    }

    /** page number -> answered right, for the user's pages of the source. */
    public HashMap<Integer, Boolean> queryAnswerStates(CourseDbConnection conn, int sourceId, int userId) {
        HashMap<Integer, Boolean> map = new HashMap<>();
        Cursor c = conn.query("question_answer_state", new String[]{"page_id", "checked"}, "source_id=? AND user_id=?",
                new String[]{String.valueOf(sourceId), String.valueOf(userId)}, null, null, null);
        try {
            while (c.moveToNext()) {
                // Keyed by page number. If two rows for one page ever exist, the one read last
                // overwrites the earlier entry.
                map.put(c.getInt(0), c.getInt(1) == 1);
            }
        } finally {
            conn.closeCursor(c);
        }
        return map;
    }
}
