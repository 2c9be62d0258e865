/*
 * Implements ViewerStudyDao over a RoomDatabase for the viewer_study table. The constructor
 * prepares three reusable statements: an insertion adapter and two shared writes. insert,
 * deleteAll and markAllStep1Sent borrow these inside transactions that commit only when the
 * statement completes. The read methods acquire a pooled query, bind the study key where needed,
 * and map cursor rows by column name. They then close the cursor and release the query in a
 * finally block. findFirstByTid and findLastByTid differ only in sort direction, and each method
 * first asserts that no suspending Room transaction is open.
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

public final class ViewerStudyDaoImpl implements ViewerStudyDao {

    /**
     * Database that runs every statement and transaction here.
     */
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE for ViewerStudy, compiled once and reused by insert.
     */
    private final EntityInsertionAdapter<ViewerStudy> __insertionAdapterOfViewerStudy;

    /**
     * Shared DELETE statement; deleteAll borrows it per call and returns it in finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Shared UPDATE that sets step1send to 1 on every row.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkAllStep1Sent;

    public ViewerStudyDaoImpl(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfViewerStudy = new EntityInsertionAdapter<ViewerStudy>(__db) {
            public String createQuery() {
                // nullif(?, 0) on _id lets an unsaved record, whose id is 0, go in with a NULL key
                // for the database to assign. A record read back through findFirstByTid or
                // findLastByTid carries its _id, so OR REPLACE can replace a row that clashes with
                // it. The query lists twenty-one columns and twenty-one placeholders.
                return "INSERT OR REPLACE INTO `viewer_study` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`targetType`,`targetId`,`bookViewNo`,`tid`,`projectId`,`trainingId`,`tct`,`classroomId`,`mediaPosition`,`realTime`,`contentLen`,`lessonType`,`bookType`,`step1send`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder positions follow the createQuery column list: studyKey goes to tid at
            // 11, tctCount to tct at 14, contentLength to contentLen at 18 and step1Sent to
            // step1send at 21.
            public void bind(SupportSQLiteStatement stmt, ViewerStudy value) {
                stmt.bindLong(1, value.id);
                // Each string field is null-checked because bindString does not accept null;
                // primitives are bound directly.
                if (value.openAppId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.openAppId);
                }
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
                if (value.bookViewNo == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.bookViewNo);
                }
                if (value.studyKey == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.studyKey);
                }
                stmt.bindLong(12, value.projectId);
                stmt.bindLong(13, value.trainingId);
                stmt.bindLong(14, value.tctCount);
                stmt.bindLong(15, value.classroomId);
                // mediaPosition and realTime are longs and keep their full range; the int fields
                // are widened by bindLong.
                stmt.bindLong(16, value.mediaPosition);
                stmt.bindLong(17, value.realTime);
                stmt.bindLong(18, value.contentLength);
                stmt.bindLong(19, value.lessonType);
                stmt.bindLong(20, value.bookType);
                stmt.bindLong(21, value.step1Sent);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM viewer_study";
                return _query;
            }
        };
        this.__preparedStmtOfMarkAllStep1Sent = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "UPDATE viewer_study SET step1send=1";
                return _query;
            }
        };
    }

    @Override
    public int deleteAll() {
        // Asserted first, so a call from inside a suspending transaction throws before the
        // statement is borrowed.
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports the rows removed, 0 for an empty table; the count is
            // returned only after the transaction is marked successful.
            int _result = stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Ends the transaction before giving the statement back; on an exception this rolls
            // back the delete and no count is returned.
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public ViewerStudy findFirstByTid(String studyKey) {
        // Ascending actTime with LIMIT 1 selects the earliest record for the key; when several
        // records share the smallest actTime, the query does not fix which one comes first.
        final String _sql = "SELECT * FROM viewer_study WHERE tid = ? ORDER BY actTime LIMIT 1";
        final int _argCount = 1;
        // One bind slot is reserved for the tid placeholder; the pooled object is released in the
        // finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // A null key is bound as SQL NULL. Since tid = NULL is never true in SQL, the query then
        // finds no row and the method returns null.
        if (studyKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, studyKey);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the bound query on the calling thread with no cancellation signal.
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // All 21 columns are located by name, so the SELECT * column order does not matter; a
            // column missing from the table makes this throw before any row is read.
            final int _cursorIndexOf_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfStudyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfTrainingId = CursorUtil.getColumnIndexOrThrow(_cursor, "trainingId");
            final int _cursorIndexOfTctCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            final int _cursorIndexOfMediaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPosition");
            final int _cursorIndexOfRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realTime");
            final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "contentLen");
            final int _cursorIndexOfLessonType = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonType");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfStep1Sent = CursorUtil.getColumnIndexOrThrow(_cursor, "step1send");
            final ViewerStudy _result;
            // LIMIT 1 means at most one row; moveToFirst is false when no record has this tid,
            // which gives null.
            if (_cursor.moveToFirst()) {
                final String _tmpOpenAppId;
                // Strings are read with getString directly, without an isNull branch.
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
                final String _tmpBookViewNo;
                _tmpBookViewNo = _cursor.getString(_cursorIndexOfBookViewNo);
                final String _tmpStudyKey;
                _tmpStudyKey = _cursor.getString(_cursorIndexOfStudyKey);
                final int _tmpProjectId;
                _tmpProjectId = _cursor.getInt(_cursorIndexOfProjectId);
                final int _tmpTrainingId;
                _tmpTrainingId = _cursor.getInt(_cursorIndexOfTrainingId);
                final int _tmpTctCount;
                _tmpTctCount = _cursor.getInt(_cursorIndexOfTctCount);
                final int _tmpClassroomId;
                _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                final long _tmpMediaPosition;
                _tmpMediaPosition = _cursor.getLong(_cursorIndexOfMediaPosition);
                final long _tmpRealTime;
                _tmpRealTime = _cursor.getLong(_cursorIndexOfRealTime);
                final int _tmpContentLength;
                _tmpContentLength = _cursor.getInt(_cursorIndexOfContentLength);
                final int _tmpLessonType;
                _tmpLessonType = _cursor.getInt(_cursorIndexOfLessonType);
                final int _tmpBookType;
                _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
                final int _tmpStep1Sent;
                _tmpStep1Sent = _cursor.getInt(_cursorIndexOfStep1Sent);
                // Cursor values go to the constructor in its own parameter order, which puts tct
                // and classroomId ahead of projectId and trainingId, unlike the column order read
                // above.
                _result = new ViewerStudy(_tmpOpenAppId, _tmpUserId, _tmpUserType, _tmpOldVerName, _tmpActTime, _tmpTargetCompanyId, _tmpTargetType, _tmpTargetId, _tmpBookViewNo, _tmpStudyKey, _tmpTctCount, _tmpClassroomId, _tmpProjectId, _tmpTrainingId, _tmpMediaPosition, _tmpRealTime, _tmpContentLength, _tmpLessonType, _tmpBookType, _tmpStep1Sent);
                // The key is set after construction because the constructor has no id parameter;
                // @Ignore fields stay at their defaults.
                _result.id = _cursor.getInt(_cursorIndexOf_id);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and returns the pooled query on success, on a null result and on
            // exceptions.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ViewerStudy findLastByTid(String studyKey) {
        // DESC reverses the sort, so LIMIT 1 yields the record with the largest actTime for the
        // key. Example: rows at actTime 100, 250 and 180 give the one at 250 here and the one at
        // 100 from findFirstByTid.
        final String _sql = "SELECT * FROM viewer_study WHERE tid = ? ORDER BY actTime DESC LIMIT 1";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // Same null handling as findFirstByTid: a null key matches nothing and the result is null.
        if (studyKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, studyKey);
        }
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOf_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfStudyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfTrainingId = CursorUtil.getColumnIndexOrThrow(_cursor, "trainingId");
            final int _cursorIndexOfTctCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            final int _cursorIndexOfMediaPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPosition");
            final int _cursorIndexOfRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realTime");
            final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "contentLen");
            final int _cursorIndexOfLessonType = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonType");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfStep1Sent = CursorUtil.getColumnIndexOrThrow(_cursor, "step1send");
            final ViewerStudy _result;
            if (_cursor.moveToFirst()) {
                final String _tmpOpenAppId;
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
                final String _tmpBookViewNo;
                _tmpBookViewNo = _cursor.getString(_cursorIndexOfBookViewNo);
                final String _tmpStudyKey;
                _tmpStudyKey = _cursor.getString(_cursorIndexOfStudyKey);
                final int _tmpProjectId;
                _tmpProjectId = _cursor.getInt(_cursorIndexOfProjectId);
                final int _tmpTrainingId;
                _tmpTrainingId = _cursor.getInt(_cursorIndexOfTrainingId);
                final int _tmpTctCount;
                _tmpTctCount = _cursor.getInt(_cursorIndexOfTctCount);
                final int _tmpClassroomId;
                _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                final long _tmpMediaPosition;
                _tmpMediaPosition = _cursor.getLong(_cursorIndexOfMediaPosition);
                final long _tmpRealTime;
                _tmpRealTime = _cursor.getLong(_cursorIndexOfRealTime);
                final int _tmpContentLength;
                _tmpContentLength = _cursor.getInt(_cursorIndexOfContentLength);
                final int _tmpLessonType;
                _tmpLessonType = _cursor.getInt(_cursorIndexOfLessonType);
                final int _tmpBookType;
                _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
                final int _tmpStep1Sent;
                _tmpStep1Sent = _cursor.getInt(_cursorIndexOfStep1Sent);
                _result = new ViewerStudy(_tmpOpenAppId, _tmpUserId, _tmpUserType, _tmpOldVerName, _tmpActTime, _tmpTargetCompanyId, _tmpTargetType, _tmpTargetId, _tmpBookViewNo, _tmpStudyKey, _tmpTctCount, _tmpClassroomId, _tmpProjectId, _tmpTrainingId, _tmpMediaPosition, _tmpRealTime, _tmpContentLength, _tmpLessonType, _tmpBookType, _tmpStep1Sent);
                // Copies the stored _id so the returned object identifies its row for a later
                // replace.
                _result.id = _cursor.getInt(_cursorIndexOf_id);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllTids() {
        // GROUP BY collapses rows sharing a tid into one, so each key appears once; rows with a
        // NULL tid form one group of their own. The list order is whatever SQLite produces.
        final String _sql = "SELECT tid FROM viewer_study GROUP BY tid";
        final int _argCount = 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Presized from the number of distinct keys; an empty table gives an empty list.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Only one column is selected, so index 0 is tid; a NULL group becomes a null
                // entry in the list rather than being skipped.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void markAllStep1Sent() {
        // Same guard as the other writes: throws inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = __preparedStmtOfMarkAllStep1Sent.acquire();
        __db.beginTransaction();
        try {
            // Updates every row, including rows already at 1; the affected count is not used.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Rolls back unless setTransactionSuccessful ran, then hands the statement back for
            // reuse.
            __db.endTransaction();
            __preparedStmtOfMarkAllStep1Sent.release(stmt);
        }
    }

    @Override
    public void insert(ViewerStudy viewerStudy) {
        // The guard runs before the transaction begins.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If binding or execution throws, the success flag is never set and endTransaction
            // rolls the insert back.
            __insertionAdapterOfViewerStudy.insert(viewerStudy);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
