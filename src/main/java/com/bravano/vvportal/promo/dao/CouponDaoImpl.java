/*
 * Keeps CouponInfo objects in the coupon_info table through Room. The constructor builds one
 * insertion adapter, and save runs it inside a transaction. findByKey binds the key into a pooled
 * query, copies at most one row into a new CouponInfo, and always closes the cursor and releases
 * the query. Both methods share the RoomDatabase given to the constructor.
 */
package com.bravano.vvportal.promo.dao;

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
import com.bravano.vvportal.promo.entity.CouponInfo;

/**
 * Room implementation of CouponDao over coupon_info, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CouponDaoImpl implements CouponDao {
  private final RoomDatabase __db;

  // Built once per DAO and reused by every save: createQuery gives the statement and bind fills
  // it.
  private final EntityInsertionAdapter<CouponInfo> __insertionAdapterOfCouponInfo;

  public CouponDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCouponInfo = new EntityInsertionAdapter<CouponInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With INSERT OR REPLACE, SQLite deletes any row that clashes with a unique or primary key
        // and then inserts the new one, so saving the same key again overwrites the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `coupon_info` (`appId`,`url`,`couponId`,`userId`,`deviceId`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CouponInfo entity) {
        // Positions 1 to 7 follow the column list in createQuery, so a new column must go into
        // both at the same place. Each String field is checked for null because bindString does
        // not accept null; a null field is stored as SQL NULL.
        statement.bindLong(1, entity.appId);
        if (entity.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.url);
        }
        if (entity.couponId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.couponId);
        }
        if (entity.userId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.userId);
        }
        if (entity.deviceId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.deviceId);
        }
        if (entity.startTime == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.startTime);
        }
        if (entity.endTime == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.endTime);
        }
      }
    };
  }

  @Override
  public void save(final CouponInfo info) {
    // Room throws here when called inside a suspending transaction, where blocking calls are not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCouponInfo.insert(info);
      // Marks the transaction for commit. If insert throws, this line is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CouponInfo findByKey(final int appId, final String url) {
    final String _sql = "SELECT * FROM coupon_info WHERE appId = ? AND url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, appId);
    // A null url binds NULL, and url = NULL is never true in SQL, so such a lookup finds no row
    // and returns null.
    if (url == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so SELECT * works whatever order the table stores them in; a
      // missing column throws here.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCouponId = CursorUtil.getColumnIndexOrThrow(_cursor, "couponId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final CouponInfo _result;
      // Only the first matching row is read, and any others are ignored.
      if (_cursor.moveToFirst()) {
        final CouponInfo _item;
        _item = new CouponInfo();
        _item.appId = _cursor.getInt(_cursorIndexOfAppId);
        _item.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _item.couponId = _cursor.isNull(_cursorIndexOfCouponId) ? null : _cursor.getString(_cursorIndexOfCouponId);
        _item.userId = _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId);
        _item.deviceId = _cursor.isNull(_cursorIndexOfDeviceId) ? null : _cursor.getString(_cursorIndexOfDeviceId);
        _item.startTime = _cursor.isNull(_cursorIndexOfStartTime) ? null : _cursor.getString(_cursorIndexOfStartTime);
        _item.endTime = _cursor.isNull(_cursorIndexOfEndTime) ? null : _cursor.getString(_cursorIndexOfEndTime);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on return and on any exception. Release hands the query back to Room's pool, so it
      // must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
