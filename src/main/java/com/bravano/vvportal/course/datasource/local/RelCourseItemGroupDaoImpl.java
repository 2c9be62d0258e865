/*
 * Implements RelCourseItemGroupDao on the database passed in, with one insert adapter and one
 * shared delete statement built in the constructor and reused across calls; both writes run inside
 * a transaction.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RelCourseItemGroupDaoImpl implements RelCourseItemGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemIndexEntry> __insertionAdapterOfItemIndexEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupAndLibrary;

  public RelCourseItemGroupDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemIndexEntry = new EntityInsertionAdapter<ItemIndexEntry>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so entries whose id was never set are written without
        // an explicit _id; a nonzero id is written as is and, with OR REPLACE, replaces any row it
        // conflicts with.
        return "INSERT OR REPLACE INTO `rel_course_item_group` (`_id`,`libraryId`,`groupId`,`itemId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemIndexEntry entity) {
        // Fields are read directly from ItemIndexEntry, and the bind order must follow the column
        // order in the insert above.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.libraryId);
        statement.bindLong(3, entity.groupId);
        statement.bindLong(4, entity.itemId);
      }
    };
    this.__preparedStmtOfDeleteByGroupAndLibrary = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM rel_course_item_group WHERE groupId = ? AND libraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<ItemIndexEntry> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction, so a failure part-way leaves none of them saved.
      __insertionAdapterOfItemIndexEntry.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByGroupAndLibrary(final int groupId, final int libraryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGroupAndLibrary.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, groupId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, libraryId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The statement goes back to the shared slot only after the transaction ends, even when the
      // delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteByGroupAndLibrary.release(_stmt);
    }
  }
}
