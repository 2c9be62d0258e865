/*
 * Stores and reads course_item_card rows as CourseItemCard objects. insertAll writes a whole list
 * through one reusable insertion adapter inside one transaction. findByResource reaches items
 * through the rel_course_item_group rows of a library and resource. findByCourse reaches them
 * through the course_chapter rows a user collected in a course. Both reads map rows with the same
 * sixteen-argument constructor call, so a new column needs matching changes in createQuery, bind
 * and both readers. Every CourseItemCard built here derives positions in its constructor, but its
 * chapter field is left unset.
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
 * Room implementation of CourseItemDao over course_item_card, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseItemDaoImpl implements CourseItemDao {
  // The database that every query and insert of this DAO runs on.
  private final RoomDatabase __db;

  // Created once in the constructor and reused for each insertAll call; it compiles createQuery's
  // SQL and calls bind once per item.
  private final EntityInsertionAdapter<CourseItemCard> __insertionAdapterOfCourseItemCard;

  public CourseItemDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseItemCard = new EntityInsertionAdapter<CourseItemCard>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The table's key is groupId plus itemId, so OR REPLACE makes a second item with the same
        // pair replace the stored one. Inserting groupId 5, itemId 9 twice keeps only the later
        // row. The sixteen placeholders match the column list in order.
        return "INSERT OR REPLACE INTO `course_item_card` (`groupId`,`itemId`,`itemName`,`itemIdentify`,`signIdf`,`position`,`zipFile`,`frontListenStatus`,`frontRecordTime`,`frontListenFile`,`reverseListenStatus`,`reverseRecordTime`,`reverseListenFile`,`front`,`reverse`,`baseUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CourseItemCard entity) {
        // Bind indexes are 1-based and must follow the column order of createQuery exactly; a
        // shifted index silently stores a value in the wrong column.
        statement.bindLong(1, entity.groupId);
        statement.bindLong(2, entity.itemId);
        // Text fields bind SQL NULL when null, since bindString is given only non-null text.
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
        // Int fields are primitives, so they have no null case and an unset field is stored as 0.
        statement.bindLong(8, entity.frontListenStatus);
        statement.bindLong(9, entity.frontRecordTime);
        if (entity.frontListenFile == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.frontListenFile);
        }
        statement.bindLong(11, entity.reverseListenStatus);
        statement.bindLong(12, entity.reverseRecordTime);
        if (entity.reverseListenFile == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.reverseListenFile);
        }
        // front and reverse are stored as plain numbers; CourseItemCard treats any nonzero value
        // as present.
        statement.bindLong(14, entity.front);
        statement.bindLong(15, entity.reverse);
        if (entity.baseUrl == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.baseUrl);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<CourseItemCard> items) {
    // Fails early when a suspending Room transaction is open, since this blocking write would run
    // outside it.
    __db.assertNotSuspendingTransaction();
    // The whole list shares one transaction: if any row fails, endTransaction rolls back every row
    // of the call. An empty list commits with nothing written.
    __db.beginTransaction();
    try {
      // The adapter runs its compiled statement once for each element of the list, rebinding all
      // sixteen values every time.
      __insertionAdapterOfCourseItemCard.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CourseItemCard> findByResource(final int groupId, final int resourceId) {
    // The inner join drops index rows that have no stored item and repeats an item once for each
    // index row that names it. ORDER BY r._id returns the items in the order of the index rows'
    // generated ids.
    final String _sql = "SELECT i.* FROM course_item_card AS i INNER JOIN rel_course_item_group AS r ON r.libraryId = i.groupId AND r.itemId = i.itemId WHERE r.libraryId = ? AND r.groupId = ? ORDER BY r._id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The parameter named groupId filters r.libraryId and resourceId filters r.groupId, because
    // the index table names its two ids differently from the item table.
    _statement.bindLong(1, groupId);
    _statement.bindLong(2, resourceId);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, not copied into memory, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // i.* returns only the item table's columns, so each name resolves to one column; a missing
      // column throws here before any row is read.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfZipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "zipFile");
      final int _cursorIndexOfFrontListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenStatus");
      final int _cursorIndexOfFrontRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frontRecordTime");
      final int _cursorIndexOfFrontListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenFile");
      final int _cursorIndexOfReverseListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseListenStatus");
      final int _cursorIndexOfReverseRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseRecordTime");
      final int _cursorIndexOfReverseListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseListenFile");
      final int _cursorIndexOfFront = CursorUtil.getColumnIndexOrThrow(_cursor, "front");
      final int _cursorIndexOfReverse = CursorUtil.getColumnIndexOrThrow(_cursor, "reverse");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      // The initial capacity comes from the row count. No match gives an empty list, never null.
      final List<CourseItemCard> _result = new ArrayList<CourseItemCard>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops after the last.
      while (_cursor.moveToNext()) {
        final CourseItemCard _item;
        // The constructor parses position into positions. A malformed or null position leaves
        // positions null without failing the read.
        _item = new CourseItemCard(_cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfItemId), _cursor.isNull(_cursorIndexOfItemName) ? null : _cursor.getString(_cursorIndexOfItemName), _cursor.isNull(_cursorIndexOfItemIdentify) ? null : _cursor.getString(_cursorIndexOfItemIdentify), _cursor.isNull(_cursorIndexOfSignIdf) ? null : _cursor.getString(_cursorIndexOfSignIdf), _cursor.isNull(_cursorIndexOfPosition) ? null : _cursor.getString(_cursorIndexOfPosition), _cursor.isNull(_cursorIndexOfZipFile) ? null : _cursor.getString(_cursorIndexOfZipFile), _cursor.getInt(_cursorIndexOfFrontListenStatus), _cursor.getInt(_cursorIndexOfFrontRecordTime), _cursor.isNull(_cursorIndexOfFrontListenFile) ? null : _cursor.getString(_cursorIndexOfFrontListenFile), _cursor.getInt(_cursorIndexOfReverseListenStatus), _cursor.getInt(_cursorIndexOfReverseRecordTime), _cursor.isNull(_cursorIndexOfReverseListenFile) ? null : _cursor.getString(_cursorIndexOfReverseListenFile), _cursor.getInt(_cursorIndexOfFront), _cursor.getInt(_cursorIndexOfReverse), _cursor.isNull(_cursorIndexOfBaseUrl) ? null : _cursor.getString(_cursorIndexOfBaseUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CourseItemCard> findByCourse(final int courseId, final int userId) {
    // Filters on the chapter rows' courseId and userId, not on the item table. An item with two
    // matching chapter rows appears twice, and ties in addTime come back in no fixed order.
    final String _sql = "SELECT i.* FROM course_item_card AS i INNER JOIN course_chapter AS c ON c.groupId = i.groupId AND c.itemId = i.itemId WHERE c.courseId = ? AND c.userId = ? ORDER BY c.addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Binding order follows the placeholders: courseId first, then userId.
    _statement.bindLong(1, courseId);
    _statement.bindLong(2, userId);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, not copied into memory, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfZipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "zipFile");
      final int _cursorIndexOfFrontListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenStatus");
      final int _cursorIndexOfFrontRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frontRecordTime");
      final int _cursorIndexOfFrontListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenFile");
      final int _cursorIndexOfReverseListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseListenStatus");
      final int _cursorIndexOfReverseRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseRecordTime");
      final int _cursorIndexOfReverseListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseListenFile");
      final int _cursorIndexOfFront = CursorUtil.getColumnIndexOrThrow(_cursor, "front");
      final int _cursorIndexOfReverse = CursorUtil.getColumnIndexOrThrow(_cursor, "reverse");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      // No collected item gives an empty list, never null.
      final List<CourseItemCard> _result = new ArrayList<CourseItemCard>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CourseItemCard _item;
        // Same column-to-argument mapping as findByResource; the two calls must be changed
        // together.
        _item = new CourseItemCard(_cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfItemId), _cursor.isNull(_cursorIndexOfItemName) ? null : _cursor.getString(_cursorIndexOfItemName), _cursor.isNull(_cursorIndexOfItemIdentify) ? null : _cursor.getString(_cursorIndexOfItemIdentify), _cursor.isNull(_cursorIndexOfSignIdf) ? null : _cursor.getString(_cursorIndexOfSignIdf), _cursor.isNull(_cursorIndexOfPosition) ? null : _cursor.getString(_cursorIndexOfPosition), _cursor.isNull(_cursorIndexOfZipFile) ? null : _cursor.getString(_cursorIndexOfZipFile), _cursor.getInt(_cursorIndexOfFrontListenStatus), _cursor.getInt(_cursorIndexOfFrontRecordTime), _cursor.isNull(_cursorIndexOfFrontListenFile) ? null : _cursor.getString(_cursorIndexOfFrontListenFile), _cursor.getInt(_cursorIndexOfReverseListenStatus), _cursor.getInt(_cursorIndexOfReverseRecordTime), _cursor.isNull(_cursorIndexOfReverseListenFile) ? null : _cursor.getString(_cursorIndexOfReverseListenFile), _cursor.getInt(_cursorIndexOfFront), _cursor.getInt(_cursorIndexOfReverse), _cursor.isNull(_cursorIndexOfBaseUrl) ? null : _cursor.getString(_cursorIndexOfBaseUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping fails, so the cursor is closed and the query returned to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
