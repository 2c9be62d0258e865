/*
 * Implements LessonClickDao over a RoomDatabase, moving LessonClick values in and out of the
 * lesson_click table. The constructor builds two reusable pieces, an insertion adapter and a
 * shared DELETE statement, and the methods borrow them per call. insert and deleteAll each wrap
 * their write in a transaction that commits only if the statement finishes. getAll reads the whole
 * table through a pooled query into a list. Each method first asserts that no suspending Room
 * transaction is open on the calling thread.
 */
package com.bravano.vvportal.statistic.i;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LessonClickDaoImpl implements LessonClickDao {

    /**
     * Database used for every transaction and query in this class.
     */
    private final RoomDatabase __db;

    /**
     * Prepared INSERT OR REPLACE for LessonClick, reused across insert calls.
     */
    private final EntityInsertionAdapter<LessonClick> __insertionAdapterOfLessonClick;

    /**
     * Compiled DELETE statement that deleteAll acquires and hands back after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LessonClickDaoImpl(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfLessonClick = new EntityInsertionAdapter<LessonClick>(__db) {
            public String createQuery() {
                // The first placeholder is wrapped in nullif(?, 0). A LessonClick whose id is
                // still 0 is therefore inserted with a NULL _id, so the database can assign one. A
                // nonzero id is written as given, and OR REPLACE overwrites any row that clashes
                // with it. Example: id 0 gives _id NULL, and id 7 gives _id 7.
                return "INSERT OR REPLACE INTO `lesson_click` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`targetType`,`targetId`,`contentType`,`contentId`,`subContentType`,`subContentId`,`catalogId`,`projectId`,`trainingId`,`tct`,`classroomId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder numbers follow the column list in createQuery; reordering either side
            // without the other would put values in the wrong columns.
            public void bind(SupportSQLiteStatement stmt, LessonClick value) {
                stmt.bindLong(1, value.id);
                if (value.openAppId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.openAppId);
                }
                // userId, userType and actTime are primitives and go in as numbers without a null
                // check.
                stmt.bindLong(3, value.userId);
                stmt.bindLong(4, value.userType);
                if (value.oldVerName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.oldVerName);
                }
                stmt.bindLong(6, value.actTime);
                if (value.targetCompanyId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.targetCompanyId);
                }
                if (value.targetType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.targetType);
                }
                if (value.targetId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.targetId);
                }
                if (value.contentType == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.contentType);
                }
                if (value.contentId == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.contentId);
                }
                if (value.subContentType == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.subContentType);
                }
                if (value.subContentId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.subContentId);
                }
                if (value.catalogId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.catalogId);
                }
                // The tctCount field fills column tct at position 17; projectId, trainingId and
                // classroomId are also bound as numbers.
                stmt.bindLong(15, value.projectId);
                stmt.bindLong(16, value.trainingId);
                stmt.bindLong(17, value.tctCount);
                stmt.bindLong(18, value.classroomId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM lesson_click";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // Checked before acquiring the statement, so a misuse throws without holding anything.
        __db.assertNotSuspendingTransaction();
        // Borrows the compiled statement; the finally block returns it even when the delete fails.
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows is not used, since the method returns void.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful this ends in a rollback, so a failed delete leaves
            // the table unchanged.
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public List<LessonClick> getAll() {
        // Reads every row in whatever order SQLite returns them; no ordering is requested.
        final String _sql = "SELECT * FROM lesson_click";
        final int _argCount = 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved by column name once per call, so the loop below reads by
            // position; a missing column throws here.
            final int _cursorIndexOf_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfSubContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "subContentType");
            final int _cursorIndexOfSubContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "subContentId");
            final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfTrainingId = CursorUtil.getColumnIndexOrThrow(_cursor, "trainingId");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            // Presized to the row count; an empty table yields an empty list, not null.
            final List<LessonClick> _result = new ArrayList<LessonClick>(_cursor.getCount());
            // The cursor starts before the first row, so each pass handles one row and the loop
            // stops after the last.
            while (_cursor.moveToNext()) {
                final String _tmpOpenAppId;
                // Text columns are read with getString and no isNull branch; numeric columns use
                // getInt or getLong into primitives.
                _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpUserType;
                _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
                final String _tmpOldVerName;
                _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                final long _tmpActTime;
                _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
                final String _tmpTargetCompanyId;
                _tmpTargetCompanyId = _cursor.getString(_cursorIndexOfTargetCompanyId);
                final String _tmpTargetType;
                _tmpTargetType = _cursor.getString(_cursorIndexOfTargetType);
                final String _tmpTargetId;
                _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
                final String _tmpContentType;
                _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                final String _tmpContentId;
                _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
                final String _tmpSubContentType;
                _tmpSubContentType = _cursor.getString(_cursorIndexOfSubContentType);
                final String _tmpSubContentId;
                _tmpSubContentId = _cursor.getString(_cursorIndexOfSubContentId);
                final String _tmpCatalogId;
                _tmpCatalogId = _cursor.getString(_cursorIndexOfCatalogId);
                final int _tmpProjectId;
                _tmpProjectId = _cursor.getInt(_cursorIndexOfProjectId);
                final int _tmpTrainingId;
                _tmpTrainingId = _cursor.getInt(_cursorIndexOfTrainingId);
                final int _tmpTct;
                _tmpTct = _cursor.getInt(_cursorIndexOfTct);
                final int _tmpClassroomId;
                _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                // The constructor takes tct, classroomId, projectId and trainingId in that order,
                // which differs from the order they are read above. Values land in the right
                // fields only because each one is matched to its parameter by name, not by reading
                // order.
                final LessonClick _item = new LessonClick(_tmpOpenAppId, _tmpUserId, _tmpUserType, _tmpOldVerName, _tmpActTime, _tmpTargetCompanyId, _tmpTargetType, _tmpTargetId, _tmpContentType, _tmpContentId, _tmpSubContentType, _tmpSubContentId, _tmpCatalogId, _tmpTct, _tmpClassroomId, _tmpProjectId, _tmpTrainingId);
                // _id is set after construction because the constructor has no id parameter. A
                // later insert of this object carries that nonzero id through nullif unchanged and
                // replaces the row it clashes with.
                _item.id = _cursor.getInt(_cursorIndexOf_id);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on every exit path, including exceptions while mapping a row.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(LessonClick lessonClick) {
        // Fails fast inside a suspending transaction, before opening a new one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds and executes the prepared insert; if it throws, the transaction is not marked
            // successful and endTransaction rolls it back.
            __insertionAdapterOfLessonClick.insert(lessonClick);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
