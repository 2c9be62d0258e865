/*
 * Stores and reads CourseLesson rows in the LessonCate table through Room. Inserts use INSERT OR
 * REPLACE, so a row that clashes on a unique key is overwritten. Reads and deletes all filter on
 * the same course, group and template id triple, and findLesson adds the lesson category id. Each
 * read binds its arguments by position, maps cursor columns to the CourseLesson constructor by
 * column name, and closes the cursor and releases the pooled query in a finally block. Both writes
 * run inside a Room transaction, so an exception rolls the whole batch back. The insertion adapter
 * and the delete statement are built once per DAO and reused on every call.
 */
package com.bravano.vvportal.course.datasource.local;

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

public final class LessonCateDao implements CourseLessonDao {
    private final RoomDatabase __db;
    /**
     * Built once in the constructor; it prepares the INSERT and binds one CourseLesson per row.
     */
    private final EntityInsertionAdapter<CourseLesson> __insertionAdapterOfCourseLesson;
    /**
     * Shared compiled DELETE statement; each use must acquire it and then release it so later
     * calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLessons;

    public LessonCateDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseLesson = new EntityInsertionAdapter<CourseLesson>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, CourseLesson value) {
                // Bind indexes 1 to 8 follow the column order in createQuery, so adding or moving
                // a column means changing both together.
                statement.bindLong(1, value.getCourseId());
                statement.bindLong(2, value.getLessonCategoryId());
                statement.bindLong(3, value.getGroupId());
                statement.bindLong(4, value.getStatus());
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getType());
                // lockType is the only column here that can hold a null; it is bound as SQL NULL
                // instead of passing null to bindString.
                if (value.getLockType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getLockType());
                }
                statement.bindLong(8, value.getTemplateId());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `LessonCate` (`courseId`,`lessonCategoryId`,`groupId`,`status`,`startTime`,`type`,`lockType`,`templateId`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteLessons = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM LessonCate WHERE courseId=? AND groupId=? AND templateId=?";
            }
        };
    }

    @Override
    public void insertAll(List<CourseLesson> list) {
        // Room's check that this blocking call is not made while a suspending transaction is
        // running.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An empty list inserts nothing, and the empty transaction still commits.
            __insertionAdapterOfCourseLesson.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CourseLesson> findLessons(int courseId, int groupId, int templateId) {
        final String _sql = "SELECT * FROM LessonCate WHERE courseId=? AND groupId=? AND templateId=?";
        // Takes a pooled query sized for three arguments; it goes back to the pool in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, courseId);
        _statement.bindLong(2, groupId);
        _statement.bindLong(3, templateId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop, and each lookup throws if
            // the column is missing from the result.
            final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
            final int _cursorIndexOfLessonCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCategoryId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLockType = CursorUtil.getColumnIndexOrThrow(_cursor, "lockType");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            // Presized to the row count; when nothing matches, the result is an empty list, never
            // null.
            final List<CourseLesson> _result = new ArrayList<CourseLesson>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CourseLesson _item;
                // startTime is read as a long and lockType as a possibly null string; every other
                // column is read as an int, in the same order the insert binds them.
                _item = new CourseLesson(_cursor.getInt(_cursorIndexOfCourseId),_cursor.getInt(_cursorIndexOfLessonCategoryId),_cursor.getInt(_cursorIndexOfGroupId),_cursor.getInt(_cursorIndexOfStatus),_cursor.getLong(_cursorIndexOfStartTime),_cursor.getInt(_cursorIndexOfType),_cursor.getString(_cursorIndexOfLockType),_cursor.getInt(_cursorIndexOfTemplateId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteLessons(int courseId, int groupId, int templateId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is bound here and released in finally, even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLessons.acquire();
        _stmt.bindLong(1, courseId);
        _stmt.bindLong(2, groupId);
        _stmt.bindLong(3, templateId);
        __db.beginTransaction();
        try {
            // Removes every row matching all three ids; matching none is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteLessons.release(_stmt);
        }
    }

    @Override
    public CourseLesson findLesson(int courseId, int groupId, int templateId, int lessonCategoryId) {
        final String _sql = "SELECT * FROM LessonCate WHERE courseId=? AND groupId=? AND templateId=? AND lessonCategoryId=?";
        // Same as findLessons, plus the lesson category id as a fourth argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        _statement.bindLong(1, courseId);
        _statement.bindLong(2, groupId);
        _statement.bindLong(3, templateId);
        _statement.bindLong(4, lessonCategoryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
            final int _cursorIndexOfLessonCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCategoryId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLockType = CursorUtil.getColumnIndexOrThrow(_cursor, "lockType");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final CourseLesson _result;
            // Only the first row is used. For example, courseId 3, groupId 1, templateId 2 and
            // lessonCategoryId 7 with no stored row returns null, so callers must handle a missing
            // lesson.
            if(_cursor.moveToFirst()) {
                _result = new CourseLesson(_cursor.getInt(_cursorIndexOfCourseId),_cursor.getInt(_cursorIndexOfLessonCategoryId),_cursor.getInt(_cursorIndexOfGroupId),_cursor.getInt(_cursorIndexOfStatus),_cursor.getLong(_cursorIndexOfStartTime),_cursor.getInt(_cursorIndexOfType),_cursor.getString(_cursorIndexOfLockType),_cursor.getInt(_cursorIndexOfTemplateId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
