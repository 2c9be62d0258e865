/*
 * Stores, reads and clears classroom_page_record rows through the RoomDatabase given at
 * construction. insertAll writes a batch in one transaction with an adapter built once, and
 * getPages reads with a pooled query object. deleteByGroupIds builds its SQL on every call,
 * because its IN list needs one placeholder per id. It therefore compiles a fresh statement each
 * time instead of keeping a shared one, and so the class holds no shared delete statement.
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
import androidx.room.util.StringUtil;
import com.bravano.vvportal.model.ClassroomPageRecord;

/**
 * Room implementation of PageRecordDao over classroom_page_record, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PageRecordDaoImpl implements PageRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClassroomPageRecord> __insertionAdapterOfClassroomPageRecord;

  public PageRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClassroomPageRecord = new EntityInsertionAdapter<ClassroomPageRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a record that clashes with a stored row on a unique key replaces it
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `classroom_page_record` (`groupId`,`bookId`,`companyId`,`chapterIndex`,`pageNumber`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ClassroomPageRecord entity) {
        // Bind order follows the column list: a record with groupId 4, bookId 10, companyId 2,
        // chapterIndex 1 and pageNumber 37 binds 4, 10, 2, 1, 37 to placeholders 1 to 5.
        statement.bindLong(1, entity.groupId);
        statement.bindLong(2, entity.bookId);
        statement.bindLong(3, entity.companyId);
        statement.bindLong(4, entity.chapterIndex);
        statement.bindLong(5, entity.pageNumber);
      }
    };
  }

  @Override
  public void insertAll(final List<ClassroomPageRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: either all records are written or, if one insert
      // throws, none is.
      __insertionAdapterOfClassroomPageRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClassroomPageRecord> getPages(final int groupId) {
    final String _sql = "SELECT * FROM classroom_page_record WHERE groupId = ?";
    // Pooled query object for one argument; the finally returns it with release after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All five column positions are found by name before the loop; a missing column throws
      // rather than mixing up fields.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNumber");
      final List<ClassroomPageRecord> _result = new ArrayList<ClassroomPageRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClassroomPageRecord _item;
        // Only groupId, bookId and companyId go through the constructor; chapterIndex and
        // pageNumber are set on the object afterwards.
        _item = new ClassroomPageRecord(_cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfBookId), _cursor.getInt(_cursorIndexOfCompanyId));
        _item.chapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _item.pageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _result.add(_item);
      }
      // A group with no rows gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * One placeholder per id, so 3 ids give "groupId IN (?,?,?)".
   */
  @Override
  public void deleteByGroupIds(final List<Integer> groupIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM classroom_page_record WHERE groupId IN (");
    // The size decides the placeholder count, so the SQL text differs from one call to the next
    // and cannot use a shared statement.
    final int _inputSize = groupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // SQLite placeholders start at 1, so ids [4, 8] bind 4 to position 1 and 8 to position 2, in
    // list order.
    int _argIndex = 1;
    for (Integer _item : groupIds) {
      // A null id binds NULL, which an IN comparison never matches, so it removes no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The transaction wraps only the execution; compiling and binding happen before it opens.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
