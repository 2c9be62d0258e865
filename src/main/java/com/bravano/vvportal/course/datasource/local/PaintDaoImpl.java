/*
 * Implements PaintDao over the PPTPaint table: insert writes inside a transaction with OR REPLACE,
 * and find rebuilds a PPTPaint from the row whose _id is 1.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaintDaoImpl implements PaintDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PPTPaint> __insertionAdapterOfPPTPaint;

  public PaintDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPPTPaint = new EntityInsertionAdapter<PPTPaint>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PPTPaint` (`_id`,`size`,`color`,`mode`,`canUndo`,`canRedo`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PPTPaint entity) {
        // getId is always 1, so together with OR REPLACE each save overwrites the same row.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSize());
        statement.bindLong(3, entity.getColor());
        statement.bindLong(4, entity.getMode());
        final int _tmp;
        // Booleans are stored as 1 or 0 in INTEGER columns; find turns any nonzero value back into
        // true.
        _tmp = entity.isCanUndo() ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.isCanRedo() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM PPTPaint";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PPTPaint paint) {
    __db.assertNotSuspendingTransaction();
    // Its own transaction makes the replace a single step.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPPTPaint.insert(paint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PPTPaint find() {
    // The query binds no arguments, so the pool entry is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PPTPaint WHERE _id = 1", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Even on this early return the finally block closes the cursor and releases the query.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // The _id column is not read, because the constructor leaves id at its default of 1, which
      // is the row queried anyway.
      return new PPTPaint(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "size")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "color")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mode")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "canUndo")) != 0,
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "canRedo")) != 0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
