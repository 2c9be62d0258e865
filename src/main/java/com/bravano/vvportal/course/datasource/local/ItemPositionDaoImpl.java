/*
 * Reads and writes course_chapter rows, each recording an item that a user collected in a course.
 * insertAll adds rows with generated ids through one insertion adapter. find fetches a single row
 * by course, user, group and item, and findByCourse lists a user's rows newest first.
 * deleteByCourse removes a user's rows for a course through one shared prepared statement. Both
 * writes run in transactions, and every method first checks that no suspending transaction is
 * open. Reads set id and state after construction because the constructor does not take them.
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

/**
 * Room implementation of ItemPositionDao over course_chapter, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemPositionDaoImpl implements ItemPositionDao {
  private final RoomDatabase __db;

  // Built once and reused by every insertAll call; it compiles createQuery's SQL and binds each
  // chapter in turn.
  private final EntityInsertionAdapter<CourseChapter> __insertionAdapterOfCourseChapter;

  // Compiled once and handed out by acquire; each use must release it so that later calls can
  // reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCourse;

  public ItemPositionDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseChapter = new EntityInsertionAdapter<CourseChapter>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite generates a new _id for a freshly
        // built chapter, while a nonzero id is inserted as given. OR ABORT makes a key conflict
        // throw; insertAll's transaction then drops every row of that list.
        return "INSERT OR ABORT INTO `course_chapter` (`_id`,`courseId`,`groupId`,`resourceId`,`itemId`,`collectId`,`userId`,`addTime`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CourseChapter entity) {
        // The raw id is bound here; the zero case is handled by nullif in the SQL.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.courseId);
        statement.bindLong(3, entity.groupId);
        statement.bindLong(4, entity.resourceId);
        statement.bindLong(5, entity.itemId);
        statement.bindLong(6, entity.collectId);
        statement.bindLong(7, entity.userId);
        statement.bindLong(8, entity.addTime);
        // state is not a constructor argument, so it is 0 unless set before the insert.
        statement.bindLong(9, entity.state);
      }
    };
    this.__preparedStmtOfDeleteByCourse = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM course_chapter WHERE courseId = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<CourseChapter> chapters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All chapters of the list share one transaction, so a failure on any of them leaves the
      // table unchanged.
      __insertionAdapterOfCourseChapter.insert(chapters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CourseChapter find(final int courseId, final int userId, final int groupId, final int itemId) {
    // All four values must match. If several rows do, only the first is read.
    final String _sql = "SELECT * FROM course_chapter WHERE courseId = ? AND userId = ? AND groupId = ? AND itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, courseId);
    _statement.bindLong(2, userId);
    _statement.bindLong(3, groupId);
    _statement.bindLong(4, itemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The primary key is stored in a column named _id, not id, so it is looked up by that name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfCollectId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final CourseChapter _result;
      // With no matching row the result is null, which is how a caller learns that the item was
      // not collected.
      if (_cursor.moveToFirst()) {
        final CourseChapter _item;
        _item = new CourseChapter(_cursor.getInt(_cursorIndexOfCourseId), _cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfResourceId), _cursor.getInt(_cursorIndexOfItemId), _cursor.getInt(_cursorIndexOfCollectId), _cursor.getInt(_cursorIndexOfUserId), _cursor.getLong(_cursorIndexOfAddTime));
        // These two columns are assigned after construction because the constructor takes neither
        // of them.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.state = _cursor.getInt(_cursorIndexOfState);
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
  public List<CourseChapter> findByCourse(final int courseId, final int userId) {
    // Newest first by addTime. No row gives an empty list, never null.
    final String _sql = "SELECT * FROM course_chapter WHERE courseId = ? AND userId = ? ORDER BY addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, courseId);
    _statement.bindLong(2, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfCollectId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      // The initial capacity comes from the row count; moveToNext then visits each row once.
      final List<CourseChapter> _result = new ArrayList<CourseChapter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CourseChapter _item;
        _item = new CourseChapter(_cursor.getInt(_cursorIndexOfCourseId), _cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfResourceId), _cursor.getInt(_cursorIndexOfItemId), _cursor.getInt(_cursorIndexOfCollectId), _cursor.getInt(_cursorIndexOfUserId), _cursor.getLong(_cursorIndexOfAddTime));
        // As in find, id and state are copied after construction; skipping them would leave both
        // at 0.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByCourse(final int courseId, final int userId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins; the positions
    // follow the SQL, courseId first and userId second.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCourse.acquire();
    _stmt.bindLong(1, courseId);
    _stmt.bindLong(2, userId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored, so deleting where no rows match is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction in the finally block, so it returns for
      // reuse even when the delete throws.
      __preparedStmtOfDeleteByCourse.release(_stmt);
    }
  }
}
