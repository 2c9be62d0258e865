/*
 * Maps ClassroomBook2 objects to and from the ten columns of classroom_data for a Room database.
 * insertAll writes a batch through a prepared INSERT OR REPLACE adapter in one transaction.
 * findById and findByIds use the same column lookup and row-to-object mapping. findById reads at
 * most one row for a group id and returns null if there is none. findByIds builds an IN list sized
 * to its argument and returns the matches sorted by joinTime, largest first.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.model.ClassroomBook2;

import java.util.ArrayList;
import java.util.List;

public final class ClassroomDataDaoImpl implements ClassroomDataDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<ClassroomBook2> insertionAdapter;

    public ClassroomDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ClassroomBook2>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `classroom_data` (`groupId`,`groupName`,`groupComment`,`groupPeriodStatus`,`groupPeriodDay`,`groupPeriodStart`,`groupPeriodEnd`,`gradeUserCnt`,`teacherName`,`joinTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClassroomBook2 value) {
                // Placeholders follow the column list: groupId first, then groupName and
                // groupComment as nullable strings, then the period status, day, start, end and
                // gradeUserCnt numbers, then nullable teacherName, with joinTime last.
                stmt.bindLong(1, value.groupId);
                if (value.groupName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupName);
                }
                if (value.groupComment == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.groupComment);
                }
                // These are bound with bindLong. On read, groupPeriodStart, groupPeriodEnd and
                // joinTime come back through getLong, while status, day and gradeUserCnt come back
                // through getInt.
                stmt.bindLong(4, value.groupPeriodStatus);
                stmt.bindLong(5, value.groupPeriodDay);
                stmt.bindLong(6, value.groupPeriodStart);
                stmt.bindLong(7, value.groupPeriodEnd);
                stmt.bindLong(8, value.gradeUserCnt);
                if (value.teacherName == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.teacherName);
                }
                stmt.bindLong(10, value.joinTime);
            }
        };

    }

    @Override
    public void insertAll(List<ClassroomBook2> newClassroomData) {
        this.database.assertNotSuspendingTransaction();
        // The whole batch commits together or not at all, and a row that collides on a key is
        // replaced by the new one.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(newClassroomData);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public ClassroomBook2 findById(int groupId) {
        // The group id is the only bound argument. The query has no ORDER BY or LIMIT, so if
        // several rows match, moveToFirst below decides which one is read.
        final String sql = "SELECT * FROM classroom_data WHERE groupId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, groupId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once per query rather than assumed. A missing
            // column throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            final int _cursorIndexOfGroupComment = CursorUtil.getColumnIndexOrThrow(_cursor, "groupComment");
            final int _cursorIndexOfGroupPeriodStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStatus");
            final int _cursorIndexOfGroupPeriodDay = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodDay");
            final int _cursorIndexOfGroupPeriodStart = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStart");
            final int _cursorIndexOfGroupPeriodEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodEnd");
            final int _cursorIndexOfGradeUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeUserCnt");
            final int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherName");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
            final ClassroomBook2 _result;
            // No matching group gives null, so callers must check the result before using it.
            if(_cursor.moveToFirst()) {
                final int _tmpGroupId;
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                final String _tmpGroupName;
                _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                final String _tmpGroupComment;
                _tmpGroupComment = _cursor.getString(_cursorIndexOfGroupComment);
                final int _tmpGroupPeriodStatus;
                _tmpGroupPeriodStatus = _cursor.getInt(_cursorIndexOfGroupPeriodStatus);
                final int _tmpGroupPeriodDay;
                _tmpGroupPeriodDay = _cursor.getInt(_cursorIndexOfGroupPeriodDay);
                final long _tmpGroupPeriodStart;
                _tmpGroupPeriodStart = _cursor.getLong(_cursorIndexOfGroupPeriodStart);
                final long _tmpGroupPeriodEnd;
                _tmpGroupPeriodEnd = _cursor.getLong(_cursorIndexOfGroupPeriodEnd);
                final int _tmpGradeUserCnt;
                _tmpGradeUserCnt = _cursor.getInt(_cursorIndexOfGradeUserCnt);
                final String _tmpTeacherName;
                _tmpTeacherName = _cursor.getString(_cursorIndexOfTeacherName);
                final long _tmpJoinTime;
                _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
                // Values are passed by position, so they must line up with the ClassroomBook2
                // constructor's parameter order: group id, name, comment, period status, day,
                // start, end, user count, teacher name, join time.
                _result = new ClassroomBook2(_tmpGroupId,_tmpGroupName,_tmpGroupComment,_tmpGroupPeriodStatus,_tmpGroupPeriodDay,_tmpGroupPeriodStart,_tmpGroupPeriodEnd,_tmpGradeUserCnt,_tmpTeacherName,_tmpJoinTime);
            }  else  {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on success and on exception, returning the pooled query for reuse.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ClassroomBook2> findByIds(List<Integer> groupIds) {
        // The SQL is built per call because the placeholder count follows the list size. For
        // groupIds [12, 5] it reads "SELECT * FROM classroom_data WHERE groupId in (?,?) ORDER BY
        // joinTime DESC", with 12 and 5 bound at positions 1 and 2. A null element binds NULL,
        // which matches no row.
        StringBuilder sb2 = StringUtil.newStringBuilder();
        sb2.append("SELECT ");
        sb2.append("*");
        sb2.append(" FROM classroom_data WHERE groupId in (");
        final int argCount_1 = groupIds.size();
        StringUtil.appendPlaceholders(sb2, argCount_1);
        sb2.append(") ORDER BY joinTime DESC");
        final String sql = sb2.toString();
        // The IN list holds the only arguments, so the total equals the list size.
        final int _argCount = 0 + argCount_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : groupIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            final int _cursorIndexOfGroupComment = CursorUtil.getColumnIndexOrThrow(_cursor, "groupComment");
            final int _cursorIndexOfGroupPeriodStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStatus");
            final int _cursorIndexOfGroupPeriodDay = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodDay");
            final int _cursorIndexOfGroupPeriodStart = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStart");
            final int _cursorIndexOfGroupPeriodEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodEnd");
            final int _cursorIndexOfGradeUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeUserCnt");
            final int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherName");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
            // Results follow joinTime descending, not the order of groupIds. A group listed twice
            // still appears once, and ids with no stored row are simply absent.
            final List<ClassroomBook2> _result = new ArrayList<ClassroomBook2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ClassroomBook2 _item_1;
                final int _tmpGroupId;
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                final String _tmpGroupName;
                _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                final String _tmpGroupComment;
                _tmpGroupComment = _cursor.getString(_cursorIndexOfGroupComment);
                final int _tmpGroupPeriodStatus;
                _tmpGroupPeriodStatus = _cursor.getInt(_cursorIndexOfGroupPeriodStatus);
                final int _tmpGroupPeriodDay;
                _tmpGroupPeriodDay = _cursor.getInt(_cursorIndexOfGroupPeriodDay);
                final long _tmpGroupPeriodStart;
                _tmpGroupPeriodStart = _cursor.getLong(_cursorIndexOfGroupPeriodStart);
                final long _tmpGroupPeriodEnd;
                _tmpGroupPeriodEnd = _cursor.getLong(_cursorIndexOfGroupPeriodEnd);
                final int _tmpGradeUserCnt;
                _tmpGradeUserCnt = _cursor.getInt(_cursorIndexOfGradeUserCnt);
                final String _tmpTeacherName;
                _tmpTeacherName = _cursor.getString(_cursorIndexOfTeacherName);
                final long _tmpJoinTime;
                _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
                _item_1 = new ClassroomBook2(_tmpGroupId,_tmpGroupName,_tmpGroupComment,_tmpGroupPeriodStatus,_tmpGroupPeriodDay,_tmpGroupPeriodStart,_tmpGroupPeriodEnd,_tmpGradeUserCnt,_tmpTeacherName,_tmpJoinTime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Cleanup on every exit path, as in findById.
            _cursor.close();
            _statement.release();
        }
    }
}
