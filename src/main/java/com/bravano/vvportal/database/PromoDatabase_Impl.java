/*
 * Builds the SQLite side of the process-wide PromoDatabase kept in promo.db. The open helper
 * creates distributor_info and coupon_info, validates their layout during a migration and stores
 * the schema hash checked on each later open. Both tables are keyed by the pair appId and url, so
 * each table holds at most one row per pair. The tracker watches both tables, clearAllTables
 * empties them together, and each DAO is built on first request and then cached on this object.
 */
package com.bravano.vvportal.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import com.bravano.vvportal.promo.dao.CouponDao;
import com.bravano.vvportal.promo.dao.CouponDaoImpl;
import com.bravano.vvportal.promo.dao.DistributorDao;
import com.bravano.vvportal.promo.dao.DistributorDaoImpl;

/**
 * Room implementation of PromoDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates distributor_info and coupon_info and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PromoDatabase_Impl extends PromoDatabase {
  // Volatile so the DAO assigned under the lock in distributorDao() is seen fully built by the
  // unlocked read.
  private volatile DistributorDao _distributorDao;

  private volatile CouponDao _couponDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // The composite key makes the pair unique: (1, "a") and (1, "b") are separate rows, while
        // a second (1, "a") collides with the first. url is NOT NULL so that every key is
        // complete.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `distributor_info` (`appId` INTEGER NOT NULL, `url` TEXT NOT NULL, `distributorId` TEXT, `promotionId` TEXT, PRIMARY KEY(`appId`, `url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `coupon_info` (`appId` INTEGER NOT NULL, `url` TEXT NOT NULL, `couponId` TEXT, `userId` TEXT, `deviceId` TEXT, `startTime` TEXT, `endTime` TEXT, PRIMARY KEY(`appId`, `url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row Room checks on every open; this hash must equal the first one passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56bcb9aa6493f0f98a63175c49849902')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Used only for a destructive migration; registered callbacks are told after both tables
        // are gone.
        _db.execSQL("DROP TABLE IF EXISTS `distributor_info`");
        _db.execSQL("DROP TABLE IF EXISTS `coupon_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // Stores the connection and starts change tracking before any callback runs, so tracked
        // writes made from onOpen are seen.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers ahead of a migration; neither table here uses FTS.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDistributorInfo = new HashMap<String, TableInfo.Column>(4);
        // Key positions 1 and 2 record the order of the composite key declared in CREATE TABLE,
        // appId first and url second.
        _columnsDistributorInfo.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributorInfo.put("url", new TableInfo.Column("url", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributorInfo.put("distributorId", new TableInfo.Column("distributorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributorInfo.put("promotionId", new TableInfo.Column("promotionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDistributorInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDistributorInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDistributorInfo = new TableInfo("distributor_info", _columnsDistributorInfo, _foreignKeysDistributorInfo, _indicesDistributorInfo);
        // The live layout is read from SQLite and compared as a whole; any mismatch fails with
        // both layouts in the message, and the open is refused.
        final TableInfo _existingDistributorInfo = TableInfo.read(_db, "distributor_info");
        if (! _infoDistributorInfo.equals(_existingDistributorInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "distributor_info(com.bravano.vvportal.promo.entity.DistributorInfo).\n"
                  + " Expected:\n" + _infoDistributorInfo + "\n"
                  + " Found:\n" + _existingDistributorInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsCouponInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsCouponInfo.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCouponInfo.put("url", new TableInfo.Column("url", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCouponInfo.put("couponId", new TableInfo.Column("couponId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCouponInfo.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCouponInfo.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCouponInfo.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCouponInfo.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCouponInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCouponInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCouponInfo = new TableInfo("coupon_info", _columnsCouponInfo, _foreignKeysCouponInfo, _indicesCouponInfo);
        final TableInfo _existingCouponInfo = TableInfo.read(_db, "coupon_info");
        if (! _infoCouponInfo.equals(_existingCouponInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "coupon_info(com.bravano.vvportal.promo.entity.CouponInfo).\n"
                  + " Expected:\n" + _infoCouponInfo + "\n"
                  + " Found:\n" + _existingCouponInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "56bcb9aa6493f0f98a63175c49849902", "d6fce6c3f20a3ee3cb85cfc3755fb9c6");
    // config.name is "promo.db" from getInstance, so there is one file for the whole app.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views; observers hear of changes to either table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "distributor_info","coupon_info");
  }

  @Override
  public void clearAllTables() {
    // getInstance calls allowMainThreadQueries, so this check lets the main thread through and the
    // deletes and VACUUM below may run on it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs commit as one unit, and going through super keeps the invalidation tracker
      // informed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `distributor_info`");
      _db.execSQL("DELETE FROM `coupon_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint; only the side effect is wanted, so the cursor is
      // closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // Skipped when an outer transaction is still open, since VACUUM cannot run inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DistributorDao distributorDao() {
    // The unlocked read serves the common case; the recheck under the lock keeps two racing first
    // calls from creating two DAOs.
    if (_distributorDao != null) {
      return _distributorDao;
    } else {
      synchronized(this) {
        if(_distributorDao == null) {
          _distributorDao = new DistributorDaoImpl(this);
        }
        return _distributorDao;
      }
    }
  }

  @Override
  public CouponDao couponDao() {
    // Same pattern as distributorDao(), and both getters lock the same database object.
    if (_couponDao != null) {
      return _couponDao;
    } else {
      synchronized(this) {
        if(_couponDao == null) {
          _couponDao = new CouponDaoImpl(this);
        }
        return _couponDao;
      }
    }
  }
}
