/*
 * Stores, reads and clears the classroom_entry rows of a user through the RoomDatabase given at
 * construction. The writes (insertAll, deleteByUser) each run in their own transaction and reuse
 * an insert adapter and a delete statement built once in the constructor. getEntries reads with a
 * pooled query object and turns each row into a ClassroomEntry.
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
import com.bravano.vvportal.model.ClassroomEntry;

/**
 * Room implementation of PageDb over classroom_entry, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PageDbImpl implements PageDb {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClassroomEntry> __insertionAdapterOfClassroomEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  public PageDbImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClassroomEntry = new EntityInsertionAdapter<ClassroomEntry>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means an entry that clashes with a stored row on a unique key replaces it, so
        // re-sending a user's classrooms does not fail on rows that are already there.
        return "INSERT OR REPLACE INTO `classroom_entry` (`userId`,`shelfId`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ClassroomEntry entity) {
        // userId binds to placeholder 1 and shelfId to 2, matching the column order of the INSERT.
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.shelfId);
      }
    };
    this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM classroom_entry WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<ClassroomEntry> entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entries share one transaction: a failing row rolls back the rows before it in the same
      // call.
      __insertionAdapterOfClassroomEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClassroomEntry> getEntries(final int userId) {
    final String _sql = "SELECT * FROM classroom_entry WHERE userId = ?";
    // Takes a query object from Room's pool sized for one argument; the finally hands it back with
    // release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    __db.assertNotSuspendingTransaction();
    // false: the cursor is not copied into memory first; null: no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfShelfId = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfId");
      // Sized to the row count. A user with no rows gets an empty list, never null.
      final List<ClassroomEntry> _result = new ArrayList<ClassroomEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClassroomEntry _item;
        _item = new ClassroomEntry(_cursor.getInt(_cursorIndexOfUserId), _cursor.getInt(_cursorIndexOfShelfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the query object goes back to the pool, on both the return path
      // and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByUser(final int userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUser.acquire();
    // Removes every classroom of the user. A user with no rows deletes nothing, and the
    // transaction still commits.
    _stmt.bindLong(1, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUser.release(_stmt);
    }
  }
}
