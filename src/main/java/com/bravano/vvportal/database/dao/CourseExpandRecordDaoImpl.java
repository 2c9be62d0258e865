/*
 * Keeps course_expand_record rows, each pairing a courseId and a companyId with a long time value.
 * The lookup runs a pooled query on both ids, the insert goes through an OR REPLACE adapter, and
 * the two deletes reuse shared prepared statements. Each write runs in its own transaction, and
 * every cursor, query and statement is closed or released in a finally block.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import com.bravano.vvportal.classroom.match.CourseExpandRecord;

/**
 * Room implementation of CourseExpandRecordDao over course_expand_record, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseExpandRecordDaoImpl implements CourseExpandRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseExpandRecord> __insertionAdapterOfCourseExpandRecord;

  // Compiled once per DAO and reused across calls; each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CourseExpandRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseExpandRecord = new EntityInsertionAdapter<CourseExpandRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means that re-inserting an existing key with a new time keeps one row, the
        // one holding the new time.
        return "INSERT OR REPLACE INTO `course_expand_record` (`courseId`,`companyId`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CourseExpandRecord entity) {
        statement.bindLong(1, entity.courseId);
        statement.bindLong(2, entity.companyId);
        // time is bound as a long and read back with getLong, while both ids are ints.
        statement.bindLong(3, entity.time);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches courseId alone, so every company's row for that course is removed: with rows (5,
        // 1) and (5, 2), deleteById(5) removes both.
        final String _query = "DELETE FROM course_expand_record WHERE courseId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        final String _query = "DELETE FROM course_expand_record";
        return _query;
      }
    };
  }

  @Override
  public CourseExpandRecord findByCourseAndTemplate(final int courseId, final int templateId) {
    // The templateId argument is bound to companyId; findByCourseAndTemplate(5, 2) reads the row
    // whose courseId is 5 and whose companyId is 2.
    final String _sql = "SELECT * FROM course_expand_record WHERE courseId = ? AND companyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, courseId);
    _statement.bindLong(2, templateId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final CourseExpandRecord _result;
      // Only the first matching row is mapped; no match gives null.
      if (_cursor.moveToFirst()) {
        final CourseExpandRecord _item;
        _item = new CourseExpandRecord(_cursor.getInt(_cursorIndexOfCourseId), _cursor.getInt(_cursorIndexOfCompanyId), _cursor.getLong(_cursorIndexOfTime));
        _result = _item;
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
  public void insert(final CourseExpandRecord newRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseExpandRecord.insert(newRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      // The count of removed rows is not used, so deleting an id that has no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Inside a transaction, so the clear either commits in full or rolls back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
