/*
 * Backs BaseDatabase with the single LessonCate table. The open helper's callbacks create, drop
 * and check it, and the invalidation tracker notifies observers of its writes. clearAllTables
 * empties it. courseLessonDao hands out one LessonCateDao per database, created on the first call
 * under a lock on this.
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

import com.bravano.vvportal.course.datasource.local.CourseLessonDao;
import com.bravano.vvportal.course.datasource.local.LessonCateDao;

/**
 * Room implementation of BaseDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates LessonCate and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseDatabase_Impl extends BaseDatabase {
  // Volatile, so the unlocked read in courseLessonDao never sees a half-built DAO.
  private volatile CourseLessonDao _courseLessonDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Version 1 matches BaseDatabase's declared version. The two strings after the delegate are
    // the identity hash and the legacy hash that Room accepts from room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // The four-column key (courseId, lessonCategoryId, groupId, templateId) makes the same
        // lesson category under another group or template a separate row. lockType is the only
        // nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LessonCate` (`courseId` INTEGER NOT NULL, `lessonCategoryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lockType` TEXT, `templateId` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `lessonCategoryId`, `groupId`, `templateId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash checked on each open. A stored hash matching neither
        // string passed to RoomOpenHelper stops the open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c5c1d6cb414eabc30be405ffd259fbf')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Runs only when Room rebuilds instead of migrating. Callbacks hear of it after the table
        // is gone.
        _db.execSQL("DROP TABLE IF EXISTS `LessonCate`");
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
        // Set before the tracker and callbacks, so both find the open database.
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
        // Drops Room's FTS content-sync triggers before a migration; LessonCate is not an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Expected shape of LessonCate, compared with the file after creation or migration. Room
        // throws with the returned message when they differ. Column arguments are name, type, NOT
        // NULL, key position (0 when not in the key), default and origin.
        final HashMap<String, TableInfo.Column> _columnsLessonCate = new HashMap<String, TableInfo.Column>(8);
        // courseId 1, lessonCategoryId 2, groupId 3 and, further down, templateId 4 follow the
        // PRIMARY KEY order. status, startTime, type and lockType are 0.
        _columnsLessonCate.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("lessonCategoryId", new TableInfo.Column("lessonCategoryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("lockType", new TableInfo.Column("lockType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonCate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonCate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonCate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonCate = new TableInfo("LessonCate", _columnsLessonCate, _foreignKeysLessonCate, _indicesLessonCate);
        final TableInfo _existingLessonCate = TableInfo.read(_db, "LessonCate");
        // Fails on any added, missing or retyped column, or on a changed NOT NULL or key position.
        if (! _infoLessonCate.equals(_existingLessonCate)) {
          return new RoomOpenHelper.ValidationResult(false, "LessonCate(com.bravano.vvportal.course.datasource.local.CourseLesson).\n"
                  + " Expected:\n" + _infoLessonCate + "\n"
                  + " Found:\n" + _existingLessonCate);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3c5c1d6cb414eabc30be405ffd259fbf", "3870e8c1835fac027b41958a34ca7a18");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The helper is made now, but the file opens only when a database is first requested from it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // LessonCate is the only table observers can watch.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "LessonCate");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LessonCate`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends before the FULL checkpoint and VACUUM, which SQLite refuses inside a
      // transaction. A failed DELETE leaves the rows in place and propagates after this cleanup.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // Skipped while a caller's own transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CourseLessonDao courseLessonDao() {
    if (_courseLessonDao != null) {
      return _courseLessonDao;
    } else {
      // Double-checked under the lock, so racing first callers share one LessonCateDao.
      synchronized(this) {
        if(_courseLessonDao == null) {
          _courseLessonDao = new LessonCateDao(this);
        }
        return _courseLessonDao;
      }
    }
  }
}
