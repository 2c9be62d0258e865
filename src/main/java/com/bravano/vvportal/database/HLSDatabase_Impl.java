/*
 * Builds the SQLite side of one per-folder HLSDatabase. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates the three tables on first open, checks their layout during a migration,
 * and stores the schema hash that every later open compares against. The invalidation tracker
 * watches the same three tables, and clearAllTables empties them in one transaction. The two DAO
 * getters each build one DAO lazily and cache it on this object, so all callers holding the same
 * instance share them.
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

import com.bravano.vvportal.multimedia.hls.data.HlsFileDao;
import com.bravano.vvportal.multimedia.hls.data.HlsFileDaoImpl;
import com.bravano.vvportal.multimedia.hls.data.HlsKeyDao;
import com.bravano.vvportal.multimedia.hls.data.HlsKeyDaoImpl;

/**
 * Room implementation of HLSDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates hls_info, hls_segment, hls_key and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HLSDatabase_Impl extends HLSDatabase {
  // Volatile so that a DAO published inside the lock in hlsFileDao() is seen fully built by
  // threads that read it on the unlocked fast path.
  private volatile HlsFileDao _hlsFileDao;

  private volatile HlsKeyDao _hlsKeyDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Delegate(1) is schema version 1. RoomOpenHelper runs createAllTables and then onCreate on a
    // new file; on later opens it reads the stored hash and fails if that hash matches neither of
    // the two passed at the end of this call.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_info` (`id` INTEGER NOT NULL, `extM3u` TEXT, `version` TEXT, `targetDuration` TEXT, `mediaSequence` TEXT, `endList` TEXT, PRIMARY KEY(`id`))");
        // hls_info and hls_key take their id from the caller, but SQLite assigns _id here;
        // AUTOINCREMENT keeps the ids rising and never reuses the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_segment` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `extInf` TEXT, `uri` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_key` (`id` INTEGER NOT NULL, `method` TEXT, `uri` TEXT, `iv` TEXT, `data` BLOB, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed slot Room reads the identity hash from. This literal must equal the
        // first hash handed to RoomOpenHelper below, or the next open of the file is rejected.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43a1202c9c0413e3b70dc9c5c0bb65be')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Reached only on a destructive migration. room_master_table is left in place because
        // createAllTables overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `hls_info`");
        _db.execSQL("DROP TABLE IF EXISTS `hls_segment`");
        _db.execSQL("DROP TABLE IF EXISTS `hls_key`");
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
        // Keeps the open connection for RoomDatabase and lets the invalidation tracker set up
        // change tracking on it before any registered callback sees the database.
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
        // Removes Room's FTS content-sync triggers before a migration; none of the three tables
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, NOT NULL flag and position in the primary key,
        // where 0 means not part of it; id is the only key column, as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsHlsInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsHlsInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("extM3u", new TableInfo.Column("extM3u", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("targetDuration", new TableInfo.Column("targetDuration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("mediaSequence", new TableInfo.Column("mediaSequence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("endList", new TableInfo.Column("endList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHlsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHlsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHlsInfo = new TableInfo("hls_info", _columnsHlsInfo, _foreignKeysHlsInfo, _indicesHlsInfo);
        // TableInfo.read reads the live table layout from SQLite. Any difference, such as a
        // missing or retyped column, returns a failed result that shows both layouts, and Room
        // then refuses to open.
        final TableInfo _existingHlsInfo = TableInfo.read(_db, "hls_info");
        if (! _infoHlsInfo.equals(_existingHlsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "hls_info(com.bravano.vvportal.multimedia.hls.data.HlsInfo).\n"
                  + " Expected:\n" + _infoHlsInfo + "\n"
                  + " Found:\n" + _existingHlsInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsHlsSegment = new HashMap<String, TableInfo.Column>(3);
        _columnsHlsSegment.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsSegment.put("extInf", new TableInfo.Column("extInf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsSegment.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHlsSegment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHlsSegment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHlsSegment = new TableInfo("hls_segment", _columnsHlsSegment, _foreignKeysHlsSegment, _indicesHlsSegment);
        final TableInfo _existingHlsSegment = TableInfo.read(_db, "hls_segment");
        if (! _infoHlsSegment.equals(_existingHlsSegment)) {
          return new RoomOpenHelper.ValidationResult(false, "hls_segment(com.bravano.vvportal.multimedia.hls.data.HlsSegment).\n"
                  + " Expected:\n" + _infoHlsSegment + "\n"
                  + " Found:\n" + _existingHlsSegment);
        }
        final HashMap<String, TableInfo.Column> _columnsHlsKey = new HashMap<String, TableInfo.Column>(5);
        _columnsHlsKey.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsKey.put("method", new TableInfo.Column("method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsKey.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsKey.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsKey.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHlsKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHlsKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHlsKey = new TableInfo("hls_key", _columnsHlsKey, _foreignKeysHlsKey, _indicesHlsKey);
        final TableInfo _existingHlsKey = TableInfo.read(_db, "hls_key");
        if (! _infoHlsKey.equals(_existingHlsKey)) {
          return new RoomOpenHelper.ValidationResult(false, "hls_key(com.bravano.vvportal.multimedia.hls.data.HlsKey).\n"
                  + " Expected:\n" + _infoHlsKey + "\n"
                  + " Found:\n" + _existingHlsKey);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "43a1202c9c0413e3b70dc9c5c0bb65be", "94fdba1fe3403e89e0f4950f1d503f7f");
    // config.name is the path given to Room.databaseBuilder, so each distinct folder path opens
    // its own file.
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
    // The empty maps declare no shadow tables and no views; observers are told when any of the
    // three listed tables changes.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "hls_info","hls_segment","hls_key");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the builder in getInstance does not allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Going through super's transaction methods lets the invalidation tracker see the deletes;
      // all three DELETEs commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `hls_info`");
      _db.execSQL("DELETE FROM `hls_segment`");
      _db.execSQL("DELETE FROM `hls_key`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller wrapped this call
      // in an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HlsFileDao hlsFileDao() {
    // Double-checked locking: the second null test inside the lock stops two threads that both saw
    // null from building two DAOs.
    if (_hlsFileDao != null) {
      return _hlsFileDao;
    } else {
      synchronized(this) {
        if(_hlsFileDao == null) {
          _hlsFileDao = new HlsFileDaoImpl(this);
        }
        return _hlsFileDao;
      }
    }
  }

  @Override
  public HlsKeyDao hlsKeyDao() {
    if (_hlsKeyDao != null) {
      return _hlsKeyDao;
    } else {
      synchronized(this) {
        if(_hlsKeyDao == null) {
          _hlsKeyDao = new HlsKeyDaoImpl(this);
        }
        return _hlsKeyDao;
      }
    }
  }
}
