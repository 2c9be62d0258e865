/*
 * Maps card_resource rows to CardResource objects and back. insert writes one entity through a
 * reusable insertion adapter inside its own transaction, and find reads the row matching both id
 * and groupId. The zipUrls list travels as JSON array text: __zipUrlsToText produces it when
 * binding and __textToZipUrls turns it back into a list when reading, so the two helpers must stay
 * in step. Both public methods first check that no suspending Room transaction is open before
 * touching the database.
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Room implementation of CardResourceDao over card_resource, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CardResourceDaoImpl implements CardResourceDao {
  // Every statement of this DAO runs on this database; the insertion adapter built in the
  // constructor shares it.
  private final RoomDatabase __db;

  // Built once per DAO and reused by every insert; it compiles the SQL from createQuery and calls
  // bind for each entity it writes.
  private final EntityInsertionAdapter<CardResource> __insertionAdapterOfCardResource;

  public CardResourceDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardResource = new EntityInsertionAdapter<CardResource>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts with an existing row on a unique key
        // replace that row instead of failing. The column order here fixes the 1-based indexes
        // that bind uses below.
        return "INSERT OR REPLACE INTO `card_resource` (`id`,`groupId`,`courseId`,`name`,`version`,`baseUrl`,`frontFile`,`reverseFile`,`itemListFile`,`zipUrls`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CardResource entity) {
        // Indexes start at 1 and follow the column list of createQuery; int fields widen to long
        // for SQLite.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.groupId);
        statement.bindLong(3, entity.courseId);
        // Each text column binds SQL NULL for a null field, so bindString only ever receives
        // non-null text.
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.name);
        }
        if (entity.version == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.version);
        }
        if (entity.baseUrl == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.baseUrl);
        }
        if (entity.frontFile == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.frontFile);
        }
        if (entity.reverseFile == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.reverseFile);
        }
        if (entity.itemListFile == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.itemListFile);
        }
        // zipUrls has no null branch; it is always bound as JSON text, so the list a.zip, b.zip is
        // stored as ["a.zip","b.zip"].
        statement.bindString(10, __zipUrlsToText(entity.zipUrls));
      }
    };
  }

  @Override
  public CardResource find(final int id, final int groupId) {
    final String _sql = "SELECT * FROM card_resource WHERE id = ? AND groupId = ?";
    // The 2 is the number of placeholders. The query comes from a pool and must be released, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, id);
    _statement.bindLong(2, groupId);
    // Throws early if a suspending Room transaction is open, because this blocking read would run
    // outside that transaction.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied into memory, and no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before any row is read; a missing column
      // throws instead of reading the wrong slot.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      final int _cursorIndexOfFrontFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontFile");
      final int _cursorIndexOfReverseFile = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseFile");
      final int _cursorIndexOfItemListFile = CursorUtil.getColumnIndexOrThrow(_cursor, "itemListFile");
      final int _cursorIndexOfZipUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrls");
      final CardResource _result;
      // With no matching row the result is null rather than an exception; if several rows match,
      // only the first is read.
      if (_cursor.moveToFirst()) {
        final CardResource _item;
        // Nullable text columns are tested with isNull first, so SQL NULL becomes Java null;
        // zipUrls is read as text and parsed back into a list.
        _item = new CardResource(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfGroupId), _cursor.getInt(_cursorIndexOfCourseId), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName), _cursor.isNull(_cursorIndexOfVersion) ? null : _cursor.getString(_cursorIndexOfVersion), _cursor.isNull(_cursorIndexOfBaseUrl) ? null : _cursor.getString(_cursorIndexOfBaseUrl), _cursor.isNull(_cursorIndexOfFrontFile) ? null : _cursor.getString(_cursorIndexOfFrontFile), _cursor.isNull(_cursorIndexOfReverseFile) ? null : _cursor.getString(_cursorIndexOfReverseFile), _cursor.isNull(_cursorIndexOfItemListFile) ? null : _cursor.getString(_cursorIndexOfItemListFile), __textToZipUrls(_cursor.getString(_cursorIndexOfZipUrls)));
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when reading throws, so the cursor is always closed and the pooled query
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final CardResource resource) {
    __db.assertNotSuspendingTransaction();
    // The single insert is committed only if setTransactionSuccessful is reached; an exception
    // from the adapter leaves it unset, and endTransaction then rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardResource.insert(resource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /** zipUrls is kept as a JSON array of names. */
  private static String __zipUrlsToText(final List<String> list) {
    return new JSONArray(list).toString();
  }

  private static List<String> __textToZipUrls(final String text) {
    final List<String> _list = new ArrayList<String>();
    try {
      final JSONArray _array = new JSONArray(text);
      for (int _i = 0; _i < _array.length(); _i++) {
        // getString can throw part way through; the names added before that element stay in the
        // list that is returned.
        _list.add(_array.getString(_i));
      }
    } catch (JSONException e) {
      // a text that is not a JSON array gives no names
    }
    // The result is never null: text that yields no names gives an empty list.
    return _list;
  }
}
