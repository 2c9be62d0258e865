/*
 * Stores and reads DistributorInfo rows in distributor_info through Room. A single insertion
 * adapter, built in the constructor, writes each save inside a transaction that commits only if
 * the insert succeeds. findByKey queries by app id and url, builds at most one DistributorInfo
 * from the first row, and frees its cursor and pooled query in a finally block.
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
import com.bravano.vvportal.promo.entity.DistributorInfo;

/**
 * Room implementation of DistributorDao over distributor_info, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DistributorDaoImpl implements DistributorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DistributorInfo> __insertionAdapterOfDistributorInfo;

  public DistributorDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDistributorInfo = new EntityInsertionAdapter<DistributorInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE lets SQLite remove a row that conflicts on a unique or primary key before
        // inserting, so a repeated key replaces the stored distributor.
        return "INSERT OR REPLACE INTO `distributor_info` (`appId`,`url`,`distributorId`,`promotionId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DistributorInfo entity) {
        // The bind indexes 1 to 4 must stay in step with the column order of the INSERT above.
        // Null strings are bound as NULL because bindString rejects null.
        statement.bindLong(1, entity.appId);
        if (entity.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.url);
        }
        if (entity.distributorId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.distributorId);
        }
        if (entity.promotionId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.promotionId);
        }
      }
    };
  }

  @Override
  public void save(final DistributorInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDistributorInfo.insert(info);
      // Without this call, endTransaction rolls back. An exception from insert skips it, so a
      // failed insert leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DistributorInfo findByKey(final int appId, final String url) {
    final String _sql = "SELECT * FROM distributor_info WHERE appId = ? AND url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, appId);
    // SQL treats url = NULL as not true, so a null url never matches and the method returns null.
    if (url == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfDistributorId = CursorUtil.getColumnIndexOrThrow(_cursor, "distributorId");
      final int _cursorIndexOfPromotionId = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionId");
      final DistributorInfo _result;
      // When several rows match, only the first is used.
      if (_cursor.moveToFirst()) {
        final DistributorInfo _item;
        _item = new DistributorInfo();
        _item.appId = _cursor.getInt(_cursorIndexOfAppId);
        _item.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _item.distributorId = _cursor.isNull(_cursorIndexOfDistributorId) ? null : _cursor.getString(_cursorIndexOfDistributorId);
        _item.promotionId = _cursor.isNull(_cursorIndexOfPromotionId) ? null : _cursor.getString(_cursorIndexOfPromotionId);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement back to Room's pool happen even when
      // reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
