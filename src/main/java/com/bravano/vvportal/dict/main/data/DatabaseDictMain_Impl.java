/*
 * Gives Room the concrete database for DatabaseDictMain. createOpenHelper supplies the SQL that
 * creates, drops and validates the four tables, and createInvalidationTracker names those tables
 * for change observers. clearAllTables empties them, and each DAO getter builds its implementation
 * once against this database. Room calls the delegate when the file is created, opened or
 * migrated. The CREATE statements, the expected TableInfo in onValidateSchema and the entity
 * classes must describe the same columns, or opening fails validation.
 */
package com.bravano.vvportal.dict.main.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.dict.main.data.dao.DictTimesDao;
import com.bravano.vvportal.dict.main.data.dao.DictTimesDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.dao.HotWordDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.RandomWordDao;
import com.bravano.vvportal.dict.main.data.dao.RandomWordDaoImpl;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeDao;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of DatabaseDictMain, written by hand as the annotation processor would: it creates and
 * validates the tables and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseDictMain_Impl extends DatabaseDictMain {
  // Each DAO is created lazily and cached; the volatile fields pair with the synchronized getters
  // below so that a DAO is published only once it is fully built.
  private volatile HotWordDao _hotWordDao;

  private volatile RandomWordDao _randomWordDao;

  private volatile DictTimesDao _dictTimesDao;

  private volatile ServerTimeDao _serverTimeDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Delegate(1) carries schema version 1, the same number as the @Database annotation on
    // DatabaseDictMain.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps these statements harmless when a table is already there. Column
        // types and NOT NULL flags must match the TableInfo columns checked in onValidateSchema;
        // for example, dict_times keys on bookId alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hot_word` (`id` INTEGER NOT NULL, `word` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `random_word` (`id` INTEGER NOT NULL, `word` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dict_times` (`userId` TEXT, `placardId` TEXT, `bookId` INTEGER NOT NULL, `resType` INTEGER NOT NULL, `content` TEXT, `newContent` TEXT, `time` INTEGER NOT NULL, `period` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_time_offset` (`id` INTEGER NOT NULL, `serverTime` INTEGER NOT NULL, `localTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table stores the schema identity hash. On later opens RoomOpenHelper
        // compares it with the first hash passed to the constructor below, so the two strings must
        // stay equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b1bb1316ea8a426cd7d6225107230ae')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // These drops run when Room discards the data instead of migrating it; registered
        // callbacks are told afterwards through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `hot_word`");
        _db.execSQL("DROP TABLE IF EXISTS `random_word`");
        _db.execSQL("DROP TABLE IF EXISTS `dict_times`");
        _db.execSQL("DROP TABLE IF EXISTS `server_time_offset`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Forwards first-time creation to the registered callbacks, if there are any.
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
        // mDatabase is set and the invalidation tracker started before the callbacks run, so a
        // callback that queries or observes the database finds it ready.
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
        // Before a migration Room removes its FTS content-sync triggers; all four tables here are
        // created as ordinary tables, so none of the triggers belongs to them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs restoring after a migration, since this schema has no FTS tables or views.
      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Every table is checked the same way. The expected columns are built (name, type, NOT
        // NULL, position in the primary key, default), the live definition is read with
        // TableInfo.read, and the first mismatch returns an invalid result whose message shows
        // both; Room then refuses to open. Map capacities equal the column counts.
        final HashMap<String, TableInfo.Column> _columns_hot_word = new HashMap<String, TableInfo.Column>(2);
        // Primary-key position 1 marks id as the first and only key column; 0 means a column is
        // not part of the key.
        _columns_hot_word.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_hot_word.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info_hot_word = new TableInfo("hot_word", _columns_hot_word, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing_hot_word = TableInfo.read(_db, "hot_word");
        if (! _info_hot_word.equals(_existing_hot_word)) {
          return new RoomOpenHelper.ValidationResult(false, "hot_word(com.bravano.vvportal.dict.main.data.bean.HotWord).\n"
                  + " Expected:\n" + _info_hot_word + "\n"
                  + " Found:\n" + _existing_hot_word);
        }
        final HashMap<String, TableInfo.Column> _columns_random_word = new HashMap<String, TableInfo.Column>(2);
        _columns_random_word.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_random_word.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info_random_word = new TableInfo("random_word", _columns_random_word, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing_random_word = TableInfo.read(_db, "random_word");
        if (! _info_random_word.equals(_existing_random_word)) {
          return new RoomOpenHelper.ValidationResult(false, "random_word(com.bravano.vvportal.dict.main.data.bean.RandomWord).\n"
                  + " Expected:\n" + _info_random_word + "\n"
                  + " Found:\n" + _existing_random_word);
        }
        final HashMap<String, TableInfo.Column> _columns_dict_times = new HashMap<String, TableInfo.Column>(8);
        _columns_dict_times.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_dict_times.put("placardId", new TableInfo.Column("placardId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bookId at key position 1 is the whole primary key of dict_times; the true flags on
        // resType, time and period mirror their NOT NULL in the CREATE statement.
        _columns_dict_times.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_dict_times.put("resType", new TableInfo.Column("resType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_dict_times.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_dict_times.put("newContent", new TableInfo.Column("newContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_dict_times.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_dict_times.put("period", new TableInfo.Column("period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info_dict_times = new TableInfo("dict_times", _columns_dict_times, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing_dict_times = TableInfo.read(_db, "dict_times");
        if (! _info_dict_times.equals(_existing_dict_times)) {
          return new RoomOpenHelper.ValidationResult(false, "dict_times(com.bravano.vvportal.dict.report.data.DictTimesData).\n"
                  + " Expected:\n" + _info_dict_times + "\n"
                  + " Found:\n" + _existing_dict_times);
        }
        final HashMap<String, TableInfo.Column> _columns_server_time_offset = new HashMap<String, TableInfo.Column>(3);
        _columns_server_time_offset.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_server_time_offset.put("serverTime", new TableInfo.Column("serverTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_server_time_offset.put("localTime", new TableInfo.Column("localTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info_server_time_offset = new TableInfo("server_time_offset", _columns_server_time_offset, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing_server_time_offset = TableInfo.read(_db, "server_time_offset");
        if (! _info_server_time_offset.equals(_existing_server_time_offset)) {
          return new RoomOpenHelper.ValidationResult(false, "server_time_offset(com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset).\n"
                  + " Expected:\n" + _info_server_time_offset + "\n"
                  + " Found:\n" + _existing_server_time_offset);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b1bb1316ea8a426cd7d6225107230ae", "7eb762bafeaa6b27d28999cdbe2c95a7");
    // The helper is built by Room's configured factory under the configured file name, and the
    // callback above drives create, upgrade and open.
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
    // The four table names let observers be told when a write touches them; the two empty maps
    // mean there are no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "hot_word","random_word","dict_times","server_time_offset");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a failure leaves every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `hot_word`");
      _db.execSQL("DELETE FROM `random_word`");
      _db.execSQL("DELETE FROM `dict_times`");
      _db.execSQL("DELETE FROM `server_time_offset`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, and VACUUM shrinks the file only
      // when no outer transaction is still open, because SQLite rejects VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HotWordDao hotWordDao() {
    // Fast path without locking once the DAO exists; otherwise the null check is repeated under
    // the lock, so two threads cannot both build one.
    if (_hotWordDao != null) {
      return _hotWordDao;
    } else {
      synchronized(this) {
        if(_hotWordDao == null) {
          _hotWordDao = new HotWordDaoImpl(this);
        }
        return _hotWordDao;
      }
    }
  }

  @Override
  public RandomWordDao randomWordDao() {
    // Same double-checked creation as hotWordDao.
    if (_randomWordDao != null) {
      return _randomWordDao;
    } else {
      synchronized(this) {
        if(_randomWordDao == null) {
          _randomWordDao = new RandomWordDaoImpl(this);
        }
        return _randomWordDao;
      }
    }
  }

  @Override
  public DictTimesDao dictTimesDao() {
    if (_dictTimesDao != null) {
      return _dictTimesDao;
    } else {
      synchronized(this) {
        if(_dictTimesDao == null) {
          _dictTimesDao = new DictTimesDaoImpl(this);
        }
        return _dictTimesDao;
      }
    }
  }

  @Override
  public ServerTimeDao serverTimeDao() {
    if (_serverTimeDao != null) {
      return _serverTimeDao;
    } else {
      synchronized(this) {
        if(_serverTimeDao == null) {
          _serverTimeDao = new ServerTimeDaoImpl(this);
        }
        return _serverTimeDao;
      }
    }
  }
}
