/*
 * Backs ADDatabase with three ad tables. createOpenHelper supplies the callbacks Room runs when
 * the file is created, opened, migrated or checked. createInvalidationTracker names the tables
 * whose writes notify observers, and clearAllTables empties all three. Each DAO accessor builds
 * its implementation once per database with double-checked locking on this, so every caller shares
 * it. Nothing here opens the file until the helper is first asked for a database.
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

import com.bravano.vvportal.database.dao.BookAdDao;
import com.bravano.vvportal.database.dao.BookAdDaoImpl;
import com.bravano.vvportal.database.dao.BookAdRuleDao;
import com.bravano.vvportal.database.dao.BookAdRuleDaoImpl;
import com.bravano.vvportal.database.dao.AdDb;
import com.bravano.vvportal.database.dao.AdDbImpl;

/**
 * Room implementation of ADDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates book_ad, book_ad_rule, book_ad_record and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ADDatabase_Impl extends ADDatabase {
  // Volatile, like the two fields after it, so the unlocked first read in an accessor never sees a
  // half-built DAO.
  private volatile BookAdDao _adItemDao;

  private volatile BookAdRuleDao _adTacticsDao;

  private volatile AdDb _adRecordDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Delegate(1) ties these callbacks to schema version 1, the version ADDatabase declares. The
    // two strings passed after the delegate are the identity hash and a legacy hash. Room accepts
    // either one when it checks room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Keyed on id alone. url is the only nullable column, so every ad row needs an id and a
        // duration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad` (`id` INTEGER NOT NULL, `url` TEXT, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key (bookId, bookCId) lets each pair hold at most one skipStatus row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad_rule` (`skipStatus` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCId` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `bookCId`))");
        // All three columns form the key, so the table only records which adId goes with which
        // (bookId, bookCId) pair, once each.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad_record` (`adId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCId` INTEGER NOT NULL, PRIMARY KEY(`adId`, `bookId`, `bookCId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that Room compares on each later open. A stored hash
        // matching neither string given to RoomOpenHelper stops the open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '77c13bc2b63c448145253a75b2c35b33')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Runs only when Room rebuilds the database instead of migrating it. The tables go first,
        // then registered callbacks hear of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `book_ad`");
        _db.execSQL("DROP TABLE IF EXISTS `book_ad_rule`");
        _db.execSQL("DROP TABLE IF EXISTS `book_ad_record`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, passing creation on to builder callbacks. The
        // builder in ADDatabase registers none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // Sets the open database on RoomDatabase first, so the invalidation tracker and any
        // callback that queries through this database find it.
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
        // Drops Room's FTS content-sync triggers before migrating; none of these three tables is
        // an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Builds each table's expected shape and compares it with what the file holds, returning
        // at the first mismatch. Room runs this after creating or migrating tables and throws with
        // the returned text when the result is false. Column arguments are name, type, NOT NULL,
        // primary-key position (0 for none), default and origin. The map's capacity is the column
        // count.
        final HashMap<String, TableInfo.Column> _columnsBookAd = new HashMap<String, TableInfo.Column>(3);
        // id takes key position 1 of 1, matching PRIMARY KEY(`id`). The nullable url gets false
        // and 0.
        _columnsBookAd.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAd.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAd.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookAd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookAd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookAd = new TableInfo("book_ad", _columnsBookAd, _foreignKeysBookAd, _indicesBookAd);
        final TableInfo _existingBookAd = TableInfo.read(_db, "book_ad");
        // TableInfo equality compares the name, each column's type affinity, NOT NULL and key
        // position, and the foreign keys. An added, dropped or retyped column therefore fails it.
        if (! _infoBookAd.equals(_existingBookAd)) {
          return new RoomOpenHelper.ValidationResult(false, "book_ad(com.bravano.vvportal.database.entity.AdItem).\n"
                  + " Expected:\n" + _infoBookAd + "\n"
                  + " Found:\n" + _existingBookAd);
        }
        final HashMap<String, TableInfo.Column> _columnsBookAdRule = new HashMap<String, TableInfo.Column>(3);
        _columnsBookAdRule.put("skipStatus", new TableInfo.Column("skipStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bookId is position 1 and bookCId position 2, mirroring PRIMARY KEY(`bookId`, `bookCId`).
        // Declaring the key the other way round in the CREATE would make both positions differ and
        // fail here.
        _columnsBookAdRule.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAdRule.put("bookCId", new TableInfo.Column("bookCId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookAdRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookAdRule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookAdRule = new TableInfo("book_ad_rule", _columnsBookAdRule, _foreignKeysBookAdRule, _indicesBookAdRule);
        final TableInfo _existingBookAdRule = TableInfo.read(_db, "book_ad_rule");
        if (! _infoBookAdRule.equals(_existingBookAdRule)) {
          return new RoomOpenHelper.ValidationResult(false, "book_ad_rule(com.bravano.vvportal.database.entity.AdTactics).\n"
                  + " Expected:\n" + _infoBookAdRule + "\n"
                  + " Found:\n" + _existingBookAdRule);
        }
        final HashMap<String, TableInfo.Column> _columnsBookAdRecord = new HashMap<String, TableInfo.Column>(3);
        // adId 1, bookId 2, bookCId 3: the key order of the CREATE statement.
        _columnsBookAdRecord.put("adId", new TableInfo.Column("adId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAdRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAdRecord.put("bookCId", new TableInfo.Column("bookCId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookAdRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookAdRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookAdRecord = new TableInfo("book_ad_record", _columnsBookAdRecord, _foreignKeysBookAdRecord, _indicesBookAdRecord);
        final TableInfo _existingBookAdRecord = TableInfo.read(_db, "book_ad_record");
        if (! _infoBookAdRecord.equals(_existingBookAdRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "book_ad_record(com.bravano.vvportal.database.entity.AdRecord).\n"
                  + " Expected:\n" + _infoBookAdRecord + "\n"
                  + " Found:\n" + _existingBookAdRecord);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "77c13bc2b63c448145253a75b2c35b33", "bdcca15d37b9a9f5a56deeb00c2dc245");
    // The name is ad.db from ADDatabase.getInstance, and the callback is the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory is the builder's. Creating the helper does not yet open the file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views. A write to any of the three listed tables
    // invalidates observers of that table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "book_ad","book_ad_rule","book_ad_record");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so an exception part way leaves every table as it
      // was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `book_ad`");
      _db.execSQL("DELETE FROM `book_ad_rule`");
      _db.execSQL("DELETE FROM `book_ad_record`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends before the FULL checkpoint, which writes the WAL back into the main
      // file, and before VACUUM, which SQLite refuses inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // Skipped while a caller's own outer transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookAdDao adItemDao() {
    // Fast path: once created, the DAO is returned without taking the lock.
    if (_adItemDao != null) {
      return _adItemDao;
    } else {
      // The check under the lock stops two racing threads from each making a BookAdDaoImpl. The
      // other two accessors use the same pattern.
      synchronized(this) {
        if(_adItemDao == null) {
          _adItemDao = new BookAdDaoImpl(this);
        }
        return _adItemDao;
      }
    }
  }

  @Override
  public BookAdRuleDao adTacticsDao() {
    if (_adTacticsDao != null) {
      return _adTacticsDao;
    } else {
      synchronized(this) {
        if(_adTacticsDao == null) {
          _adTacticsDao = new BookAdRuleDaoImpl(this);
        }
        return _adTacticsDao;
      }
    }
  }

  @Override
  public AdDb adRecordDao() {
    if (_adRecordDao != null) {
      return _adRecordDao;
    } else {
      synchronized(this) {
        if(_adRecordDao == null) {
          _adRecordDao = new AdDbImpl(this);
        }
        return _adRecordDao;
      }
    }
  }
}
