/*
 * Implements PageDrawingDao on the PPTPageDrawing table of the database passed in. The constructor
 * prepares a reusable insert adapter and a shared delete statement. Each method binds its
 * arguments and runs either in a transaction or through a query cursor, and the cursor, the pooled
 * query and the shared statement are closed or released in finally blocks.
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

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PageDrawingDaoImpl implements PageDrawingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StrokePageData> __insertionAdapterOfStrokePageData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndLesson;

  public PageDrawingDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStrokePageData = new EntityInsertionAdapter<StrokePageData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE overwrites any row with the same bookId, lessonId and position, so saving a
        // page again keeps only the newest JSON.
        return "INSERT OR REPLACE INTO `PPTPageDrawing` (`bookId`,`lessonId`,`position`,`drawingItemJson`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StrokePageData entity) {
        statement.bindLong(1, entity.getBookId());
        statement.bindLong(2, entity.getLessonId());
        statement.bindLong(3, entity.getPosition());
        // A null JSON is bound as SQL NULL, which the nullable drawingItemJson column accepts.
        if (entity.getJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getJson());
        }
      }
    };
    this.__preparedStmtOfDeleteByBookAndLesson = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM PPTPageDrawing WHERE bookId = ? AND lessonId = ?";
        return _query;
      }
    };
  }

  @Override
  public StrokePageData findDrawing(final int bookId, final int lessonId, final int position) {
    final String _sql = "SELECT * FROM PPTPageDrawing WHERE bookId = ? AND lessonId = ? AND position = ?";
    // Borrows a pooled query with room for three arguments; the finally block below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, lessonId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, position);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingItemJson");
      final StrokePageData _result;
      // Only the first row is read, since the three-column primary key allows at most one match;
      // no match returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _result = new StrokePageData(_tmpBookId, _tmpLessonId, _tmpPosition, _tmpJson);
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
  public void insertAll(final List<StrokePageData> strokePages) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: if any row fails, endTransaction runs without
    // setTransactionSuccessful and every row is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStrokePageData.insert(strokePages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByBookAndLesson(final int bookId, final int lessonId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused between calls and must be given back, which the finally block
    // does even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookAndLesson.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lessonId);
    __db.beginTransaction();
    try {
      // The count of removed rows is ignored, so deleting a lesson that has no rows is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBookAndLesson.release(_stmt);
    }
  }
}
