/*
 * Builds the SQLite open helper for the statistic database. On first creation it makes the three
 * tables plus Room's master table, and during validation it checks the live schema table by table
 * against the expected columns. A RoomOpenHelper drives the delegate methods and passes create,
 * open and destructive-migration events on to any registered callbacks after its own work. The
 * invalidation tracker watches the same three tables, and clearAllTables empties them in one
 * transaction. Each DAO getter builds its DAO once and afterwards returns that same object.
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

import com.bravano.vvportal.statistic.i.ApiDao;
import com.bravano.vvportal.statistic.i.ApiDaoImpl;
import com.bravano.vvportal.statistic.i.LessonClickDao;
import com.bravano.vvportal.statistic.i.LessonClickDaoImpl;
import com.bravano.vvportal.statistic.i.ViewerStudyDao;
import com.bravano.vvportal.statistic.i.ViewerStudyDaoImpl;

/**
 * Room implementation of StatisticDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates api, lesson_click, viewer_study and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticDatabase_Impl extends StatisticDatabase {
  // Each DAO field starts null and is set at most once under this database's lock; volatile lets
  // the unlocked first check see the finished object.
  private volatile ApiDao _statisticConfigDao;

  private volatile LessonClickDao _lessonClickDao;

  private volatile ViewerStudyDao _viewerStudyDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version and must equal version = 1 on
    // StatisticDatabase. The two strings passed after the delegate are the identity hash and the
    // legacy hash, which Room compares with the value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps a repeated call harmless. The column names, types and NOT NULL flags
        // here must agree with the TableInfo built in onValidateSchema, because that is what the
        // stored tables are checked against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `api` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `statDomain` TEXT, `statSD` TEXT, `insertRecord` TEXT, `getRecord` TEXT, `marsSend` TEXT, `marsPull` TEXT, PRIMARY KEY(`id`))");
        // _id is AUTOINCREMENT, so SQLite assigns ids on insert and never reuses the id of a
        // deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_click` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `contentType` TEXT, `contentId` TEXT, `subContentType` TEXT, `subContentId` TEXT, `catalogId` TEXT, `projectId` INTEGER NOT NULL, `trainingId` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL)");
        // The first nine columns and projectId through classroomId repeat lesson_click's
        // definitions; a change to a shared column has to be made in both tables and in both
        // validation blocks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `viewer_study` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `bookViewNo` TEXT, `tid` TEXT, `projectId` INTEGER NOT NULL, `trainingId` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `mediaPosition` INTEGER NOT NULL, `realTime` INTEGER NOT NULL, `contentLen` INTEGER NOT NULL, `lessonType` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `step1send` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash in Room's master table; on later opens Room reads it back and
        // compares it with the expected hash to catch a schema that changed without a version
        // bump.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'caaee6207feb01d5892165e1d6bb7847')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Room calls this when it rebuilds the schema destructively; the callbacks are told only
        // after all three tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `api`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_click`");
        _db.execSQL("DROP TABLE IF EXISTS `viewer_study`");
        // The null check covers a database built with no callbacks added.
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
        // The connection is stored and the invalidation tracker is wired to it before any
        // callback's onOpen runs, so a callback that queries finds both ready.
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
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Each Column takes a name, a declared type, a not-null flag, a primary-key position (0
        // when not in the key), a default and an origin. The capacity of 8 matches the eight
        // columns. For id, INTEGER, true, 1 means a NOT NULL integer that is the first and only
        // key column.
        final HashMap<String, TableInfo.Column> _columnsApi = new HashMap<String, TableInfo.Column>(8);
        _columnsApi.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("statDomain", new TableInfo.Column("statDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("statSD", new TableInfo.Column("statSD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("insertRecord", new TableInfo.Column("insertRecord", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("getRecord", new TableInfo.Column("getRecord", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("marsSend", new TableInfo.Column("marsSend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("marsPull", new TableInfo.Column("marsPull", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApi = new TableInfo("api", _columnsApi, _foreignKeysApi, _indicesApi);
        // TableInfo.read asks SQLite for the stored table's columns, foreign keys and indices, and
        // equals compares the whole description. A column that is missing, extra or declared
        // differently therefore fails here.
        final TableInfo _existingApi = TableInfo.read(_db, "api");
        if (! _infoApi.equals(_existingApi)) {
          // Returns on the first mismatching table, so later tables are not checked; the message
          // shows the expected and found descriptions side by side, and Room turns an invalid
          // result into an exception instead of opening.
          return new RoomOpenHelper.ValidationResult(false, "api(com.bravano.vvportal.statistic.i.ApiRecord).\n"
                  + " Expected:\n" + _infoApi + "\n"
                  + " Found:\n" + _existingApi);
        }
        // A capacity of 18 matches the lesson_click columns; only _id has a key position, 1.
        final HashMap<String, TableInfo.Column> _columnsLessonClick = new HashMap<String, TableInfo.Column>(18);
        _columnsLessonClick.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("subContentType", new TableInfo.Column("subContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("subContentId", new TableInfo.Column("subContentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("catalogId", new TableInfo.Column("catalogId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("trainingId", new TableInfo.Column("trainingId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonClick = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonClick = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonClick = new TableInfo("lesson_click", _columnsLessonClick, _foreignKeysLessonClick, _indicesLessonClick);
        final TableInfo _existingLessonClick = TableInfo.read(_db, "lesson_click");
        if (! _infoLessonClick.equals(_existingLessonClick)) {
          return new RoomOpenHelper.ValidationResult(false, "lesson_click(com.bravano.vvportal.statistic.i.LessonClick).\n"
                  + " Expected:\n" + _infoLessonClick + "\n"
                  + " Found:\n" + _existingLessonClick);
        }
        // 21 columns; mediaPosition through step1send are NOT NULL integers that lesson_click does
        // not have.
        final HashMap<String, TableInfo.Column> _columnsViewerStudy = new HashMap<String, TableInfo.Column>(21);
        _columnsViewerStudy.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("bookViewNo", new TableInfo.Column("bookViewNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("trainingId", new TableInfo.Column("trainingId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("mediaPosition", new TableInfo.Column("mediaPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("realTime", new TableInfo.Column("realTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("contentLen", new TableInfo.Column("contentLen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("lessonType", new TableInfo.Column("lessonType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("step1send", new TableInfo.Column("step1send", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysViewerStudy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesViewerStudy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoViewerStudy = new TableInfo("viewer_study", _columnsViewerStudy, _foreignKeysViewerStudy, _indicesViewerStudy);
        final TableInfo _existingViewerStudy = TableInfo.read(_db, "viewer_study");
        if (! _infoViewerStudy.equals(_existingViewerStudy)) {
          return new RoomOpenHelper.ValidationResult(false, "viewer_study(com.bravano.vvportal.statistic.i.ViewerStudy).\n"
                  + " Expected:\n" + _infoViewerStudy + "\n"
                  + " Found:\n" + _existingViewerStudy);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "caaee6207feb01d5892165e1d6bb7847", "d71d8f945d2db94de8b590a20536aeb6");
    // The file name comes from config.name, which is the statistic.db given to the builder. The
    // callback above receives SQLite's create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration; getInstance sets none, so Room's default
    // framework-backed factory is used.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty; observers can be notified
    // of writes only to these three table names.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "api","lesson_click","viewer_study");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which getInstance
    // does not.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together; if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back all of them.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `api`");
      _db.execSQL("DELETE FROM `lesson_click`");
      _db.execSQL("DELETE FROM `viewer_study`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file,
      // and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped when
      // a caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ApiDao statisticConfigDao() {
    // Double-checked lazy creation: the unlocked read returns an existing DAO, and the second
    // check under the lock stops two racing threads from each building one.
    if (_statisticConfigDao != null) {
      return _statisticConfigDao;
    } else {
      synchronized(this) {
        if(_statisticConfigDao == null) {
          _statisticConfigDao = new ApiDaoImpl(this);
        }
        return _statisticConfigDao;
      }
    }
  }

  // Same lazy pattern as statisticConfigDao, using the same lock on this database.
  @Override
  public LessonClickDao lessonClickDao() {
    if (_lessonClickDao != null) {
      return _lessonClickDao;
    } else {
      synchronized(this) {
        if(_lessonClickDao == null) {
          _lessonClickDao = new LessonClickDaoImpl(this);
        }
        return _lessonClickDao;
      }
    }
  }

  // Same pattern; the three getters share one lock, so first creation of one DAO briefly blocks
  // first creation of the others.
  @Override
  public ViewerStudyDao viewerStudyDao() {
    if (_viewerStudyDao != null) {
      return _viewerStudyDao;
    } else {
      synchronized(this) {
        if(_viewerStudyDao == null) {
          _viewerStudyDao = new ViewerStudyDaoImpl(this);
        }
        return _viewerStudyDao;
      }
    }
  }
}
