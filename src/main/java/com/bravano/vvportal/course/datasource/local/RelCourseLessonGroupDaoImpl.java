/*
 * Implements RelCourseLessonGroupDao on the database passed in. Reads go through a pooled query
 * and a cursor, both closed in a finally block. Inserts and deletes each run in their own
 * transaction, using an insert adapter or a shared statement built once in the constructor.
 */
package com.bravano.vvportal.course.datasource.local;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RelCourseLessonGroupDaoImpl implements RelCourseLessonGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CardLink> __insertionAdapterOfCardLink;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndLesson;

  public RelCourseLessonGroupDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardLink = new EntityInsertionAdapter<CardLink>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a CardLink with no id yet is inserted without an
        // explicit _id, while a nonzero id with OR REPLACE replaces the row it conflicts with.
        return "INSERT OR REPLACE INTO `rel_course_lesson_group` (`_id`,`bookId`,`lessonId`,`groupId`,`libraryId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CardLink entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.bookId);
        statement.bindLong(3, entity.lessonId);
        statement.bindLong(4, entity.groupId);
        statement.bindLong(5, entity.libraryId);
      }
    };
    this.__preparedStmtOfDeleteByBookAndLesson = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM rel_course_lesson_group WHERE bookId = ? AND lessonId = ?";
        return _query;
      }
    };
  }

  @Override
  public List<CardLink> findLessonGroups(final int courseId, final int lessonId) {
    final String _sql = "SELECT * FROM rel_course_lesson_group WHERE bookId = ? AND lessonId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // courseId fills the first placeholder, which is the bookId column.
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, lessonId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      // The list is sized from the cursor's row count; with no match it stays empty and is
      // returned as such, not as null.
      final List<CardLink> _result = new ArrayList<CardLink>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once, in the order
      // SQLite returns them.
      while (_cursor.moveToNext()) {
        final CardLink _item;
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        // The constructor takes no id, so _id is written to the public field right after.
        _item = new CardLink(_tmpBookId,_tmpLessonId,_tmpGroupId,_tmpLibraryId);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final CardLink... cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All cards share one transaction; an empty call commits without writing anything.
      __insertionAdapterOfCardLink.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByBookAndLesson(final int courseId, final int lessonId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookAndLesson.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lessonId);
    __db.beginTransaction();
    try {
      // Removes every group link of the lesson; the statement is released after the transaction
      // ends, even on failure.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBookAndLesson.release(_stmt);
    }
  }
}
