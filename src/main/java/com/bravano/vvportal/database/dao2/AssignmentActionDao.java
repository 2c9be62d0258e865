/*
 * Reads and writes the single assignment_action row kept for each pair of assignment and user,
 * through the DbConnection that the caller passes in. The singleton holds no state of its own.
 * queryAction turns a stored row into an AssignmentAction, or builds a zeroed one when the pair
 * has no row. saveAction replaces whatever row the pair has, so a round trip of query and save
 * keeps one row per pair.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.entity.AssignmentAction;
import com.bravano.vvportal.database.helper.connection.DbConnection;

public class AssignmentActionDao {
    private static volatile AssignmentActionDao instance = null;

    private AssignmentActionDao() {
    }

    /**
     * Double-checked locking: the volatile field makes a second thread see a fully built instance,
     * and the synchronized block makes sure only one instance is created.
     */
    public static AssignmentActionDao getInstance() {
        if (instance == null) {
            synchronized (AssignmentActionDao.class) {
                if (instance == null) {
                    instance = new AssignmentActionDao();
                }
            }
        }
        return instance;
    }

    public AssignmentAction queryAction(DbConnection conn, int assignmentId, int userId) {
        AssignmentAction assignmentAction = null;
        Cursor cursor = conn.queryLimit("assignment_action", null, "assignment_id =? AND user_id =?", new String[]{String.valueOf(assignmentId), String.valueOf(userId)}, null, null, null, null);

        // Only the first matching row is read. A null cursor is treated the same as no row.
        if (cursor != null && cursor.moveToNext()) {
            int actionCount = cursor.getInt(cursor.getColumnIndex("action_count"));
            long actionTimeLast = cursor.getLong(cursor.getColumnIndex("action_time_last"));
            int actionTimeLastCount = cursor.getInt(cursor.getColumnIndex("action_time_last_count"));
            int actionPointLast = cursor.getInt(cursor.getColumnIndex("action_point_last"));
            long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
            assignmentAction = new AssignmentAction(assignmentId, actionCount, actionTimeLast, actionTimeLastCount, actionPointLast, actionTime, userId);
        }

        conn.closeCursor(cursor);
        // With no stored row, the result has zero counters and an actionTime of now. It is not
        // written to the table until saveAction is called.
        if (assignmentAction == null) {
            assignmentAction = new AssignmentAction(assignmentId, 0, 0, 0, 0, System.currentTimeMillis(), userId);
        }
        return assignmentAction;
    }

    public void saveAction(DbConnection conn, AssignmentAction action) {
        // The delete runs before the insert, so the insert replaces any earlier row for this
        // assignment and user instead of adding a second one.
        conn.delete("assignment_action", "assignment_id =? AND user_id =?", new String[]{String.valueOf(action.assignmentId), String.valueOf(action.userId)});

        ContentValues values = new ContentValues();

        values.put("assignment_id", action.assignmentId);
        values.put("action_time", action.actionTime);
        values.put("action_count", action.actionCount);
        values.put("action_time_last", action.actionTimeLast);
        values.put("action_time_last_count", action.actionTimeLastCount);
        values.put("action_point_last", action.actionPointLast);
        values.put("user_id", action.userId);

        conn.insert("assignment_action", null, values);
    }
}
