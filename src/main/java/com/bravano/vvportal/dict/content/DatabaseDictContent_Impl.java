/*
 * Supplies the Room schema for the dictionary database: table creation, schema checks on open,
 * change tracking and table clearing, plus one lazily built DAO per kind. createOpenHelper wraps a
 * RoomOpenHelper whose delegate creates the three tables on a fresh file and, on opening an
 * existing one, compares each table with the columns the entities expect. The two hash strings
 * passed with the delegate are checked by RoomOpenHelper against the identity hash stored in
 * room_master_table. The invalidation tracker and clearAllTables work on the same three tables,
 * and the DAO getters share one lock on this instance.
 */
package com.bravano.vvportal.dict.content;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.dict.content.dao.ContentDao;
import com.bravano.vvportal.dict.content.dao.ContentDaoImpl;
import com.bravano.vvportal.dict.content.dao.InterpretDao;
import com.bravano.vvportal.dict.content.dao.InterpretDaoImpl;
import com.bravano.vvportal.dict.content.dao.VersionDao;
import com.bravano.vvportal.dict.content.dao.VersionDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of DatabaseDictContent, written by hand as the annotation processor would: it creates and
 * validates the tables and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseDictContent_Impl extends DatabaseDictContent {
  // Volatile so the unsynchronized first check in each getter sees a fully built DAO; null until
  // that DAO is first requested.
  private volatile ContentDao _contentDao;

  private volatile VersionDao _versionDao;

  private volatile InterpretDao _interpretDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version and matches version = 1 on
    // DatabaseDictContent; a file at another version goes through Room's migration handling
    // instead of plain validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Runs only when the file has no schema yet; IF NOT EXISTS keeps the statements from
        // failing when a table is already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `content` (`id` INTEGER NOT NULL, `word` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `version` (`version` INTEGER NOT NULL, PRIMARY KEY(`version`))");
        // indexXId is the only primary key column; the int columns are NOT NULL and the text
        // columns may be null, matching the field types of InterpretEntry.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `interpret` (`indexXId` INTEGER NOT NULL, `offsetXId` INTEGER NOT NULL, `entryXId` INTEGER NOT NULL, `entryValue` TEXT, `wordValue` TEXT, `xmlContent` TEXT, `dataOffset` INTEGER NOT NULL, `dataSize` INTEGER NOT NULL, `fileName` TEXT, `entryId` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`indexXId`))");
        // The master table holds the identity hash that later opens compare with the one expected
        // here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cabca754693b5be47dc6271ceb552602')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Drops only the three entity tables, not room_master_table, then tells each registered
        // callback that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `content`");
        _db.execSQL("DROP TABLE IF EXISTS `version`");
        _db.execSQL("DROP TABLE IF EXISTS `interpret`");
        // mCallbacks holds callbacks added on the builder; the builder in DatabaseDictContent adds
        // none, so these loops have nothing to call for it.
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
        // mDatabase must be set before the invalidation tracker is initialised, because the
        // tracker works through this open database.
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
        // Removes any FTS sync triggers before a migration runs; this schema declares no FTS
        // entities.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      // Checks each table in turn and returns at the first mismatch, naming the table and entity
      // with the expected and found layouts; a failed result makes the database open fail.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns_content = new HashMap<String, TableInfo.Column>(2);
        // The Column arguments are name, type affinity, not-null flag, position in the primary key
        // (1 for the first key column, 0 for none) and default value; so id is a NOT NULL INTEGER
        // key and word a nullable TEXT outside the key.
        _columns_content.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_content.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so an index present in the file would make the
        // comparison fail.
        final TableInfo _info_content = new TableInfo("content", _columns_content, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the layout the file really has, which is compared with the expected one just above
        // it.
        final TableInfo _existing_content = TableInfo.read(_db, "content");
        if (! _info_content.equals(_existing_content)) {
          return new RoomOpenHelper.ValidationResult(false, "content(com.bravano.vvportal.dict.content.bean.ContentWord).\n"
                  + " Expected:\n" + _info_content + "\n"
                  + " Found:\n" + _existing_content);
        }
        final HashMap<String, TableInfo.Column> _columns_version = new HashMap<String, TableInfo.Column>(1);
        _columns_version.put("version", new TableInfo.Column("version", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info_version = new TableInfo("version", _columns_version, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing_version = TableInfo.read(_db, "version");
        if (! _info_version.equals(_existing_version)) {
          return new RoomOpenHelper.ValidationResult(false, "version(com.bravano.vvportal.dict.content.bean.DictVersion).\n"
                  + " Expected:\n" + _info_version + "\n"
                  + " Found:\n" + _existing_version);
        }
        // Sized for the eleven columns of the interpret table.
        final HashMap<String, TableInfo.Column> _columns_interpret = new HashMap<String, TableInfo.Column>(11);
        // indexXId carries key position 1, matching its PRIMARY KEY in createAllTables; every
        // other column has position 0.
        _columns_interpret.put("indexXId", new TableInfo.Column("indexXId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("offsetXId", new TableInfo.Column("offsetXId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("entryXId", new TableInfo.Column("entryXId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("entryValue", new TableInfo.Column("entryValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("wordValue", new TableInfo.Column("wordValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("xmlContent", new TableInfo.Column("xmlContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("dataOffset", new TableInfo.Column("dataOffset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("dataSize", new TableInfo.Column("dataSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("entryId", new TableInfo.Column("entryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns_interpret.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info_interpret = new TableInfo("interpret", _columns_interpret, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing_interpret = TableInfo.read(_db, "interpret");
        if (! _info_interpret.equals(_existing_interpret)) {
          return new RoomOpenHelper.ValidationResult(false, "interpret(com.bravano.vvportal.dict.content.bean.InterpretEntry).\n"
                  + " Expected:\n" + _info_interpret + "\n"
                  + " Found:\n" + _existing_interpret);
        }
        // Reached only when all three tables match, letting the open go on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cabca754693b5be47dc6271ceb552602", "5d1c77fec9563d4fe3b848612c4241a9");
    // config.name is the absolute file path that DatabaseDictContent passed as the name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration; the file itself is opened on first
    // access to the database, not here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean there are no views or shadow tables; the three names are the tables
    // whose changes are tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "content","version","interpret");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since this builder does not allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting all three tables in one transaction means that on a failure either every table is
      // emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `content`");
      _db.execSQL("DELETE FROM `version`");
      _db.execSQL("DELETE FROM `interpret`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, because VACUUM cannot run inside
      // a transaction; the inTransaction check skips it when an outer transaction is still open,
      // and VACUUM shrinks the file after the rows are gone.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Threads that find the field null meet at the lock, and the second null check ensures only one
  // ContentDaoImpl is ever kept; versionDao and interpretDao follow the same pattern.
  @Override
  public ContentDao contentDao() {
    if (_contentDao != null) {
      return _contentDao;
    } else {
      synchronized(this) {
        if(_contentDao == null) {
          _contentDao = new ContentDaoImpl(this);
        }
        return _contentDao;
      }
    }
  }

  @Override
  public VersionDao versionDao() {
    if (_versionDao != null) {
      return _versionDao;
    } else {
      synchronized(this) {
        if(_versionDao == null) {
          _versionDao = new VersionDaoImpl(this);
        }
        return _versionDao;
      }
    }
  }

  @Override
  public InterpretDao interpretDao() {
    if (_interpretDao != null) {
      return _interpretDao;
    } else {
      synchronized(this) {
        if(_interpretDao == null) {
          _interpretDao = new InterpretDaoImpl(this);
        }
        return _interpretDao;
      }
    }
  }
}
