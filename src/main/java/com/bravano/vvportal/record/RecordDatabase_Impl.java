/*
 * Opens the record database. On first creation it creates the four record tables plus Room's
 * room_master_table. On every open Room checks the stored identity hash, and onValidateSchema
 * compares each table's actual columns and keys with the expected ones, failing the open at the
 * first difference. Once open, onOpen hands the database to Room and starts invalidation tracking
 * for the four tables. The DAO getters build each DAO lazily, once per database instance, and
 * every DAO runs its statements on this object; clearAllTables empties all four tables in one
 * transaction and then compacts the file.
 */
package com.bravano.vvportal.record;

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

import com.bravano.vvportal.database.dao.BookcaseRecordDao;
import com.bravano.vvportal.database.dao.BookcaseRecordDaoImpl;

/**
 * Room implementation of RecordDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates BookcaseRecord, material_record, previous_material_record, record_config and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDatabase_Impl extends RecordDatabase {
  // Volatile so that a DAO built under the lock is seen fully by threads that read the field
  // without locking in the getter; null until the first call.
  private volatile BookcaseRecordDao _bookcaseRecordDao;

  private volatile MaterialRecordDao _materialRecordDao;

  private volatile PreviousMaterialRecordDao _previousMaterialRecordDao;

  private volatile RecordConfigDao _recordConfigDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Schema version 1 is given to the delegate. The two strings passed after it are the identity
    // hash, which must equal the one stored in room_master_table, and the legacy hash Room
    // compares instead for files without that table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // The column lists, NOT NULL flags and key order here must match onValidateSchema exactly,
        // or every open after creation fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookcaseRecord` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `addTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `bookCompanyId`))");
        // The composite key (userId, bookId, lessonId) is what makes MaterialRecordDaoImpl's
        // INSERT OR REPLACE overwrite one lesson's row and lets its find take only the first row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `material_record` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `bookSubType` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `lessonIndex` INTEGER NOT NULL, `lessonType` INTEGER NOT NULL, `mediaPosition` REAL NOT NULL, `maxStudyPosition` REAL NOT NULL, `mediaDuration` REAL NOT NULL, `finishStatus` INTEGER NOT NULL, `syncStatus` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `lessonId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `previous_material_record` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `bookSubType` INTEGER NOT NULL, `chapterUnitIndex` INTEGER NOT NULL, `chapterPageIndex` INTEGER NOT NULL, `materialId` INTEGER NOT NULL, `materialIndex` INTEGER NOT NULL, `time` INTEGER NOT NULL, `syncStatus` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`))");
        // AUTOINCREMENT lets RecordConfigDaoImpl pass NULL for id and get a fresh key that is
        // never reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sendStatus` INTEGER NOT NULL, `sendType` INTEGER NOT NULL, `sendBound` INTEGER NOT NULL, `pullStatus` INTEGER NOT NULL, `pullType` INTEGER NOT NULL, `pullBound` INTEGER NOT NULL)");
        // Room keeps its identity hash in a single row with id 42. The value written must be the
        // same string passed to RoomOpenHelper below, otherwise the next open reports the schema
        // as changed without a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '98018f17749808d0959e178798cb9468')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Room's master table is left in place; only the four record tables are dropped, after
        // which the callbacks learn that the data was discarded.
        _db.execSQL("DROP TABLE IF EXISTS `BookcaseRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `material_record`");
        _db.execSQL("DROP TABLE IF EXISTS `previous_material_record`");
        _db.execSQL("DROP TABLE IF EXISTS `record_config`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // Runs once after createAllTables, when the file is first created; callbacks added on the
        // builder see empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialized before the callbacks run, so a
        // callback that queries through this database already finds it usable and tracked.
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
        // Removes any FTS sync triggers Room created before a migration alters tables; none of the
        // tables here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs restoring after a migration, since no FTS triggers are used.
      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Each Column gives the name, type affinity, NOT NULL flag and position in the primary
        // key, where 0 means not part of it. BookcaseRecord's key is userId 1, bookId 2 and
        // bookCompanyId 3, matching PRIMARY KEY(userId, bookId, bookCompanyId) in createAllTables.
        // The map's capacity is the column count.
        final HashMap<String, TableInfo.Column> _columnsBookcaseRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsBookcaseRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookcaseRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookcaseRecord.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookcaseRecord.put("addTime", new TableInfo.Column("addTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookcaseRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookcaseRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookcaseRecord = new TableInfo("BookcaseRecord", _columnsBookcaseRecord, _foreignKeysBookcaseRecord, _indicesBookcaseRecord);
        // TableInfo.read inspects the table actually in the file; equals compares columns, keys,
        // foreign keys and indices, and no table here has foreign keys or indices.
        final TableInfo _existingBookcaseRecord = TableInfo.read(_db, "BookcaseRecord");
        // At the first mismatch validation stops and the later tables are not checked; Room then
        // refuses to open the database, with this message showing the expected and found layouts.
        if (! _infoBookcaseRecord.equals(_existingBookcaseRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "BookcaseRecord(com.bravano.vvportal.database.entity.BookcaseRecord).\n"
                  + " Expected:\n" + _infoBookcaseRecord + "\n"
                  + " Found:\n" + _existingBookcaseRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsMaterialRecord = new HashMap<String, TableInfo.Column>(14);
        _columnsMaterialRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 0 for bookCompanyId while lessonId is 3: in material_record the company is not
        // part of the key, unlike in BookcaseRecord.
        _columnsMaterialRecord.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("bookSubType", new TableInfo.Column("bookSubType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("lessonIndex", new TableInfo.Column("lessonIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("lessonType", new TableInfo.Column("lessonType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The media position and duration columns are REAL, matching the doubles
        // MaterialRecordDaoImpl binds and reads.
        _columnsMaterialRecord.put("mediaPosition", new TableInfo.Column("mediaPosition", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("maxStudyPosition", new TableInfo.Column("maxStudyPosition", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("mediaDuration", new TableInfo.Column("mediaDuration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("finishStatus", new TableInfo.Column("finishStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMaterialRecord.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMaterialRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMaterialRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMaterialRecord = new TableInfo("material_record", _columnsMaterialRecord, _foreignKeysMaterialRecord, _indicesMaterialRecord);
        final TableInfo _existingMaterialRecord = TableInfo.read(_db, "material_record");
        if (! _infoMaterialRecord.equals(_existingMaterialRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "material_record(com.bravano.vvportal.record.MaterialRecord).\n"
                  + " Expected:\n" + _infoMaterialRecord + "\n"
                  + " Found:\n" + _existingMaterialRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsPreviousMaterialRecord = new HashMap<String, TableInfo.Column>(12);
        // Only userId (1) and bookId (2) form this key, giving one row per user and book.
        _columnsPreviousMaterialRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("bookSubType", new TableInfo.Column("bookSubType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("chapterUnitIndex", new TableInfo.Column("chapterUnitIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("chapterPageIndex", new TableInfo.Column("chapterPageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("materialId", new TableInfo.Column("materialId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("materialIndex", new TableInfo.Column("materialIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreviousMaterialRecord.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreviousMaterialRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreviousMaterialRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPreviousMaterialRecord = new TableInfo("previous_material_record", _columnsPreviousMaterialRecord, _foreignKeysPreviousMaterialRecord, _indicesPreviousMaterialRecord);
        final TableInfo _existingPreviousMaterialRecord = TableInfo.read(_db, "previous_material_record");
        if (! _infoPreviousMaterialRecord.equals(_existingPreviousMaterialRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "previous_material_record(com.bravano.vvportal.record.PreviousMaterialRecord).\n"
                  + " Expected:\n" + _infoPreviousMaterialRecord + "\n"
                  + " Found:\n" + _existingPreviousMaterialRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordConfig = new HashMap<String, TableInfo.Column>(7);
        // id is the only key column, at position 1.
        _columnsRecordConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordConfig.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordConfig.put("sendType", new TableInfo.Column("sendType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordConfig.put("sendBound", new TableInfo.Column("sendBound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordConfig.put("pullStatus", new TableInfo.Column("pullStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordConfig.put("pullType", new TableInfo.Column("pullType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordConfig.put("pullBound", new TableInfo.Column("pullBound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordConfig = new TableInfo("record_config", _columnsRecordConfig, _foreignKeysRecordConfig, _indicesRecordConfig);
        final TableInfo _existingRecordConfig = TableInfo.read(_db, "record_config");
        if (! _infoRecordConfig.equals(_existingRecordConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "record_config(com.bravano.vvportal.record.RecordConfig).\n"
                  + " Expected:\n" + _infoRecordConfig + "\n"
                  + " Found:\n" + _existingRecordConfig);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "98018f17749808d0959e178798cb9468", "4ab6bf342ac03f4877d35bdb1eefa35c");
    // The helper gets the file name from the configuration ("record.db" when built through
    // RecordDatabase.getInstance) and the callback above, so creation, opening and validation all
    // run through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The open-helper factory held in the configuration creates the helper; the file itself is
    // opened when the database is first used.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views. The names listed are the tables whose changes are
    // tracked, so they must match the table names in createAllTables exactly, including the case
    // of BookcaseRecord.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "BookcaseRecord","material_record","previous_material_record","record_config");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder, and RecordDatabase.getInstance does not allow them.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together; if one fails, none of the tables is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BookcaseRecord`");
      _db.execSQL("DELETE FROM `material_record`");
      _db.execSQL("DELETE FROM `previous_material_record`");
      _db.execSQL("DELETE FROM `record_config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file,
      // and VACUUM then shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still has an
      // outer transaction open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookcaseRecordDao bookcaseRecordDao() {
    // Fast path without locking once the DAO exists; the second null check under the lock stops
    // two threads from each creating one.
    if (_bookcaseRecordDao != null) {
      return _bookcaseRecordDao;
    } else {
      synchronized(this) {
        if(_bookcaseRecordDao == null) {
          // Each DAO is built with this database, so all of them run on it and share its
          // transactions.
          _bookcaseRecordDao = new BookcaseRecordDaoImpl(this);
        }
        return _bookcaseRecordDao;
      }
    }
  }

  @Override
  public MaterialRecordDao materialRecordDao() {
    if (_materialRecordDao != null) {
      return _materialRecordDao;
    } else {
      synchronized(this) {
        if(_materialRecordDao == null) {
          // Same lazy, once-only creation as the other getters; every caller gets the same
          // MaterialRecordDaoImpl.
          _materialRecordDao = new MaterialRecordDaoImpl(this);
        }
        return _materialRecordDao;
      }
    }
  }

  @Override
  public PreviousMaterialRecordDao previousMaterialRecordDao() {
    if (_previousMaterialRecordDao != null) {
      return _previousMaterialRecordDao;
    } else {
      synchronized(this) {
        if(_previousMaterialRecordDao == null) {
          // The PreviousMaterialRecordDaoImpl made here is kept for the life of this database
          // instance.
          _previousMaterialRecordDao = new PreviousMaterialRecordDaoImpl(this);
        }
        return _previousMaterialRecordDao;
      }
    }
  }

  @Override
  public RecordConfigDao recordConfigDao() {
    if (_recordConfigDao != null) {
      return _recordConfigDao;
    } else {
      synchronized(this) {
        if(_recordConfigDao == null) {
          // Created once, so its shared DELETE statement is reused across every clear call.
          _recordConfigDao = new RecordConfigDaoImpl(this);
        }
        return _recordConfigDao;
      }
    }
  }
}
