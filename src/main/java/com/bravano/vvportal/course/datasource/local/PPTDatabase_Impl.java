/*
 * Implements PPTDatabase for Room by creating and checking the SQLite schema, tracking table
 * changes and handing out the two DAOs. createOpenHelper wires a RoomOpenHelper delegate whose
 * callbacks run on create, open and migration, and whose identity hashes let Room tell whether the
 * stored schema matches this one. The DAO getters build each DAO lazily, once, and pass this
 * database so every DAO works on the same connection and transactions. clearAllTables empties both
 * tables away from the main thread.
 */
package com.bravano.vvportal.course.datasource.local;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class PPTDatabase_Impl extends PPTDatabase {
  private volatile PaintDao _paintDao;

  private volatile PageDrawingDao _pageDrawingDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The 1 here is the schema version from the @Database annotation on PPTDatabase, and the two
    // hash strings at the end are what Room checks against the value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PPTPaint` (`_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `color` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `canUndo` INTEGER NOT NULL, `canRedo` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // The primary key spans bookId, lessonId and position, so each page of a lesson in a book
        // has at most one row, and drawingItemJson is the only column that may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PPTPageDrawing` (`bookId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `drawingItemJson` TEXT, PRIMARY KEY(`bookId`, `lessonId`, `position`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash in room_master_table; OR REPLACE keeps that a single
        // row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '367a3e19f881bf00443e6b4e0a8de430')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Dropping both tables loses all saved paint and drawings, and each registered callback
        // then gets onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `PPTPaint`");
        _db.execSQL("DROP TABLE IF EXISTS `PPTPageDrawing`");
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
        // The opened database is stored first because the invalidation tracker set up next works
        // on it.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Builds the expected PPTPaint layout; the fourth Column argument is the primary-key
        // position, 1 for _id and 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsPPTPaint = new HashMap<String, TableInfo.Column>(6);
        _columnsPPTPaint.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPaint.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPaint.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPaint.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPaint.put("canUndo", new TableInfo.Column("canUndo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPaint.put("canRedo", new TableInfo.Column("canRedo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPPTPaint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPPTPaint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPPTPaint = new TableInfo("PPTPaint", _columnsPPTPaint, _foreignKeysPPTPaint, _indicesPPTPaint);
        final TableInfo _existingPPTPaint = TableInfo.read(_db, "PPTPaint");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation with a message showing both layouts, and Room then refuses to open the
        // database.
        if (! _infoPPTPaint.equals(_existingPPTPaint)) {
          return new RoomOpenHelper.ValidationResult(false, "PPTPaint(com.bravano.vvportal.course.datasource.local.PPTPaint).\n"
                  + " Expected:\n" + _infoPPTPaint + "\n"
                  + " Found:\n" + _existingPPTPaint);
        }
        final HashMap<String, TableInfo.Column> _columnsPPTPageDrawing = new HashMap<String, TableInfo.Column>(4);
        // Key positions 1, 2 and 3 fix the composite key order as bookId, lessonId, position, as
        // in the CREATE statement.
        _columnsPPTPageDrawing.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPageDrawing.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPageDrawing.put("position", new TableInfo.Column("position", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPPTPageDrawing.put("drawingItemJson", new TableInfo.Column("drawingItemJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPPTPageDrawing = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPPTPageDrawing = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPPTPageDrawing = new TableInfo("PPTPageDrawing", _columnsPPTPageDrawing, _foreignKeysPPTPageDrawing, _indicesPPTPageDrawing);
        final TableInfo _existingPPTPageDrawing = TableInfo.read(_db, "PPTPageDrawing");
        if (! _infoPPTPageDrawing.equals(_existingPPTPageDrawing)) {
          return new RoomOpenHelper.ValidationResult(false, "PPTPageDrawing(com.bravano.vvportal.course.datasource.local.PPTPageDrawing).\n"
                  + " Expected:\n" + _infoPPTPageDrawing + "\n"
                  + " Found:\n" + _existingPPTPageDrawing);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "367a3e19f881bf00443e6b4e0a8de430", "f6cf5d840bb44357e8a24ec57fde7c0e");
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
    // Observers hear about changes to these two tables; the two empty maps mean no shadow tables
    // and no views are tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "PPTPaint","PPTPageDrawing");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, so callers must run this on a worker thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      _db.execSQL("DELETE FROM `PPTPaint`");
      _db.execSQL("DELETE FROM `PPTPageDrawing`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletes into the main file;
      // VACUUM runs only outside any enclosing transaction, because SQLite rejects VACUUM inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PaintDao paintDao() {
    // Once the volatile field is set this path needs no lock; the synchronized block below builds
    // the DAO only once even when threads race.
    if (_paintDao != null) {
      return _paintDao;
    } else {
      synchronized(this) {
        if(_paintDao == null) {
          _paintDao = new PaintDaoImpl(this);
        }
        return _paintDao;
      }
    }
  }

  @Override
  public PageDrawingDao pageDrawingDao() {
    // Same lazy, build-once pattern as paintDao.
    if (_pageDrawingDao != null) {
      return _pageDrawingDao;
    } else {
      synchronized(this) {
        if(_pageDrawingDao == null) {
          _pageDrawingDao = new PageDrawingDaoImpl(this);
        }
        return _pageDrawingDao;
      }
    }
  }
}
