/*
 * Stores and looks up classroom_progress rows, each tying a user and a chapter and child page to a
 * book id. insert writes through a reusable insertion adapter inside its own transaction, and find
 * runs a pooled query on the three key values and maps at most one row back to a
 * ClassroomProgress.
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
import com.bravano.vvportal.model.ClassroomProgress;

/**
 * Room implementation of ClassroomProgressDao over classroom_progress, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassroomProgressDaoImpl implements ClassroomProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClassroomProgress> __insertionAdapterOfClassroomProgress;

  public ClassroomProgressDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClassroomProgress = new EntityInsertionAdapter<ClassroomProgress>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE turns a key collision into an overwrite of the stored row; values are bound
        // in the listed column order, starting with userId.
        return "INSERT OR REPLACE INTO `classroom_progress` (`userId`,`chapterIndex`,`childIndex`,`bookId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ClassroomProgress entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.chapterIndex);
        statement.bindLong(3, entity.childIndex);
        statement.bindLong(4, entity.bookId);
      }
    };
  }

  @Override
  public void insert(final ClassroomProgress progress) {
    __db.assertNotSuspendingTransaction();
    // The transaction means a failed insert leaves the table as it was.
    __db.beginTransaction();
    try {
      __insertionAdapterOfClassroomProgress.insert(progress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ClassroomProgress find(final int userId, final int chapterIndex, final int childIndex) {
    final String _sql = "SELECT * FROM classroom_progress WHERE userId = ? AND chapterIndex = ? AND childIndex = ?";
    // The query object comes from a shared pool and is sized for three arguments; the finally
    // below releases it back to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, chapterIndex);
    _statement.bindLong(3, childIndex);
    __db.assertNotSuspendingTransaction();
    // maybeCopy false reads straight from the live cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the order of SELECT * does not matter, and a missing
      // column throws rather than reading the wrong index.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "childIndex");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final ClassroomProgress _result;
      // Only the first row is read. For userId 7, chapter 2, child 3 with a stored bookId of 40,
      // the result is ClassroomProgress(7, 2, 3, 40); with no matching row it is null.
      if (_cursor.moveToFirst()) {
        final ClassroomProgress _item;
        _item = new ClassroomProgress(_cursor.getInt(_cursorIndexOfUserId), _cursor.getInt(_cursorIndexOfChapterIndex), _cursor.getInt(_cursorIndexOfChildIndex), _cursor.getInt(_cursorIndexOfBookId));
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
}
