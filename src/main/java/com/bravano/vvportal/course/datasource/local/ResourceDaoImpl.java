/*
 * Implements ResourceDao's two calls on a RoomDatabase. insertAll writes CourseDetail rows through
 * one insertion adapter inside a transaction. findByResource runs the join query and maps each
 * cursor row back to a CourseDetail. Both check that no suspending transaction is open before
 * touching the database. The fourteen columns appear in three places: createQuery's column list,
 * bind's indices and the constructor call in findByResource. A column added to the entity has to
 * be added to all three.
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
 * Room implementation of ResourceDao over course_detail, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ResourceDaoImpl implements ResourceDao {
  private final RoomDatabase __db;

  // Built once in the constructor and used by every insertAll call. It prepares createQuery's SQL
  // and calls bind once for each entity.
  private final EntityInsertionAdapter<CourseDetail> __insertionAdapterOfCourseDetail;

  public ResourceDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseDetail = new EntityInsertionAdapter<CourseDetail>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // INSERT OR REPLACE carries out the REPLACE conflict strategy: a row that clashes with an
        // existing key is removed and the new one written. Placeholders 1 to 14 follow this column
        // order, which bind has to keep.
        return "INSERT OR REPLACE INTO `course_detail` (`groupId`,`itemId`,`itemName`,`itemIdentify`,`signIdf`,`position`,`zipFile`,`baseUrl`,`thumbPath`,`bookIndex`,`pointerCount`,`autoPlay`,`audioPath`,`videoPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CourseDetail entity) {
        // Indices are 1-based and follow createQuery's column list. Int fields go through
        // bindLong.
        statement.bindLong(1, entity.groupId);
        statement.bindLong(2, entity.itemId);
        // Each nullable String column binds SQL NULL for a null field instead of passing null to
        // bindString. The same pattern repeats for every String column below.
        if (entity.itemName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.itemName);
        }
        if (entity.itemIdentify == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.itemIdentify);
        }
        if (entity.signIdf == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.signIdf);
        }
        if (entity.position == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.position);
        }
        if (entity.zipFile == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.zipFile);
        }
        if (entity.baseUrl == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.baseUrl);
        }
        if (entity.thumbPath == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.thumbPath);
        }
        // bookIndex, pointerCount and autoPlay are primitive ints, so these three columns never
        // receive NULL.
        statement.bindLong(10, entity.bookIndex);
        statement.bindLong(11, entity.pointerCount);
        statement.bindLong(12, entity.autoPlay);
        if (entity.audioPath == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.audioPath);
        }
        if (entity.videoPath == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.videoPath);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<CourseDetail> items) {
    // Throws if a suspending transaction is open on this database, because this call blocks the
    // thread.
    __db.assertNotSuspendingTransaction();
    // One transaction wraps all the inserts. SQLite commits once for the whole list, and an
    // exception part-way leaves none of the items written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseDetail.insert(items);
      // Marked successful only after every insert has returned. If insert throws, endTransaction
      // in the finally block rolls the whole batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CourseDetail> findByResource(final int groupId, final int resourceId) {
    // Each course_detail row is joined to its rel_course_item_group rows on both library and item
    // id. An item with no index row is left out, and an item with two index rows in the resource
    // comes back twice. The result is sorted by the index row's _id.
    final String _sql = "SELECT i.* FROM course_detail AS i INNER JOIN rel_course_item_group AS r ON r.libraryId = i.groupId AND r.itemId = i.itemId WHERE r.libraryId = ? AND r.groupId = ? ORDER BY r._id";
    // A pooled query object sized for two arguments. The finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Argument 1 (groupId) is matched against r.libraryId and argument 2 (resourceId) against
    // r.groupId, in the placeholders' order.
    _statement.bindLong(1, groupId);
    _statement.bindLong(2, resourceId);
    __db.assertNotSuspendingTransaction();
    // Runs without a cancellation signal and without copying the cursor first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, before the loop. A name missing from the result
      // throws, so the entity's columns and SELECT i.* must agree.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfZipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "zipFile");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfBookIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIndex");
      final int _cursorIndexOfPointerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointerCount");
      final int _cursorIndexOfAutoPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPlay");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoPath");
      // Sized by the row count. No matching rows gives an empty list, never null.
      final List<CourseDetail> _result = new ArrayList<CourseDetail>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CourseDetail _item;
        // Arguments follow CourseDetail's constructor order. Each String column is checked with
        // isNull so that NULL stays null, while the int columns are read with getInt.
        _item = new CourseDetail(_cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfItemId), _cursor.isNull(_cursorIndexOfItemName) ? null : _cursor.getString(_cursorIndexOfItemName), _cursor.isNull(_cursorIndexOfItemIdentify) ? null : _cursor.getString(_cursorIndexOfItemIdentify), _cursor.isNull(_cursorIndexOfSignIdf) ? null : _cursor.getString(_cursorIndexOfSignIdf), _cursor.isNull(_cursorIndexOfPosition) ? null : _cursor.getString(_cursorIndexOfPosition), _cursor.isNull(_cursorIndexOfZipFile) ? null : _cursor.getString(_cursorIndexOfZipFile), _cursor.isNull(_cursorIndexOfBaseUrl) ? null : _cursor.getString(_cursorIndexOfBaseUrl), _cursor.isNull(_cursorIndexOfThumbPath) ? null : _cursor.getString(_cursorIndexOfThumbPath), _cursor.getInt(_cursorIndexOfBookIndex), _cursor.getInt(_cursorIndexOfPointerCount), _cursor.getInt(_cursorIndexOfAutoPlay), _cursor.isNull(_cursorIndexOfAudioPath) ? null : _cursor.getString(_cursorIndexOfAudioPath), _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws. release returns the query object to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
