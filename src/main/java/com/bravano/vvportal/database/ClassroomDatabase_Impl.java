/*
 * Backs ClassroomDatabase with eight tables, one per entity it declares. The open helper's
 * callbacks create, drop and check them, the invalidation tracker lets observers of any of the
 * eight hear of writes, and clearAllTables empties them together. Each of the eight DAO accessors
 * creates its implementation once per database under a lock on this and returns the same object
 * afterwards. The CREATE statements, the validation, the tracker list and clearAllTables all name
 * the same eight tables, so a table added to one belongs in all four.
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

import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomBookDaoImpl;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.ClassroomDataDaoImpl;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDaoImpl;
import com.bravano.vvportal.database.dao.PageDb;
import com.bravano.vvportal.database.dao.PageDbImpl;
import com.bravano.vvportal.database.dao.PageRecordDao;
import com.bravano.vvportal.database.dao.PageRecordDaoImpl;
import com.bravano.vvportal.database.dao.ClassroomProgressDao;
import com.bravano.vvportal.database.dao.ClassroomProgressDaoImpl;
import com.bravano.vvportal.database.dao.CourseTemplateLinkDao;
import com.bravano.vvportal.database.dao.CourseTemplateLinkDaoImpl;
import com.bravano.vvportal.database.dao.CourseExpandRecordDao;
import com.bravano.vvportal.database.dao.CourseExpandRecordDaoImpl;

/**
 * Room implementation of ClassroomDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates classroom_book, classroom_data, course_expand_template, classroom_entry, classroom_page_record, classroom_progress course_template_link and course_expand_record and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassroomDatabase_Impl extends ClassroomDatabase {
  // Volatile, like each DAO field below, so the unlocked read in its accessor never sees a
  // half-built object.
  private volatile ClassroomBookDao _gradeBookDao;

  private volatile ClassroomDataDao _classroomDataDao;

  // Holds the CourseExpandTemplateDao handed out by userResourceDao.
  private volatile CourseExpandTemplateDao _userResourceDao;

  private volatile PageDb _pageDao;

  private volatile PageRecordDao _pageRecordDao;

  private volatile ClassroomProgressDao _progressDao;

  private volatile CourseTemplateLinkDao _courseTemplateLinkDao;

  private volatile CourseExpandRecordDao _courseExpandRecordDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Delegate(1) ties these callbacks to version 1, the version ClassroomDatabase declares. The
    // identity hash and the legacy hash passed after it are the two values Room accepts from
    // room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Keyed on id alone. The text columns idf, companyIdf, name, author and coverUrl may be
        // null, while companyId, type and kind may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_book` (`id` INTEGER NOT NULL, `idf` TEXT, `companyId` INTEGER NOT NULL, `companyIdf` TEXT, `name` TEXT, `author` TEXT, `coverUrl` TEXT, `type` INTEGER NOT NULL, `kind` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // One row per groupId. groupName, groupComment and teacherName are the nullable columns;
        // the period, count and joinTime values are required integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_data` (`groupId` INTEGER NOT NULL, `groupName` TEXT, `groupComment` TEXT, `groupPeriodStatus` INTEGER NOT NULL, `groupPeriodDay` INTEGER NOT NULL, `groupPeriodStart` INTEGER NOT NULL, `groupPeriodEnd` INTEGER NOT NULL, `gradeUserCnt` INTEGER NOT NULL, `teacherName` TEXT, `joinTime` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        // Keyed on templateId only, with courseId outside the key, so a templateId holds one row
        // whichever course it is stored under.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_expand_template` (`courseId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `templateName` TEXT, `templateOrder` INTEGER NOT NULL, `templateDisplay` INTEGER NOT NULL, `templateType` INTEGER NOT NULL, `templateContent` TEXT, `url` TEXT, PRIMARY KEY(`templateId`))");
        // Both columns form the key, so each (userId, shelfId) pair is recorded once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_entry` (`userId` INTEGER NOT NULL, `shelfId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `shelfId`))");
        // The key (groupId, bookId, chapterIndex, pageNumber) leaves companyId out, so a page of a
        // book in a group is one row whatever its companyId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_page_record` (`groupId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `pageNumber` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `bookId`, `chapterIndex`, `pageNumber`))");
        // Key (userId, chapterIndex, childIndex) with bookId outside it: each user and slot holds
        // at most one bookId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_progress` (`userId` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `childIndex` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `chapterIndex`, `childIndex`))");
        // All three columns form the key, so each (courseId, companyId, templeId) triple is stored
        // once and the table carries no other data.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_template_link` (`courseId` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `templeId` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `companyId`, `templeId`))");
        // Key (courseId, companyId). time is the one non-key column, so each pair keeps a single
        // time value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_expand_record` (`courseId` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `companyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash compared on each later open. A stored hash that matches
        // neither string passed to RoomOpenHelper stops the open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b15a4060a07af92f47585ff5c641d6e5')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Runs only when Room rebuilds the file instead of migrating. All eight tables go before
        // the callbacks hear of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `classroom_book`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_data`");
        _db.execSQL("DROP TABLE IF EXISTS `course_expand_template`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_page_record`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_progress`");
        _db.execSQL("DROP TABLE IF EXISTS `course_template_link`");
        _db.execSQL("DROP TABLE IF EXISTS `course_expand_record`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file. The builder in ClassroomDatabase.getInstance
        // adds no callbacks.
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
        // Drops Room's FTS content-sync triggers before migrating; none of the eight tables is an
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Each block builds one table's expected shape and compares it with the file, stopping at
        // the first mismatch. Room runs this after creating or migrating and throws with the
        // returned text when the result is false. Column arguments are name, type, NOT NULL, key
        // position (0 when not in the key), default and origin. Each map's capacity is its column
        // count.
        final HashMap<String, TableInfo.Column> _columnsClassroomBook = new HashMap<String, TableInfo.Column>(9);
        // id at position 1 is the whole key. Every TEXT column here passes false for NOT NULL and
        // every INTEGER column passes true, mirroring the CREATE statement.
        _columnsClassroomBook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("idf", new TableInfo.Column("idf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("companyIdf", new TableInfo.Column("companyIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("kind", new TableInfo.Column("kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomBook = new TableInfo("classroom_book", _columnsClassroomBook, _foreignKeysClassroomBook, _indicesClassroomBook);
        final TableInfo _existingClassroomBook = TableInfo.read(_db, "classroom_book");
        // TableInfo equality compares the name, each column's type affinity, NOT NULL and key
        // position, and the foreign keys. An added, dropped or retyped column fails it.
        if (! _infoClassroomBook.equals(_existingClassroomBook)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_book(com.bravano.vvportal.model.ClassroomBook).\n"
                  + " Expected:\n" + _infoClassroomBook + "\n"
                  + " Found:\n" + _existingClassroomBook);
        }
        final HashMap<String, TableInfo.Column> _columnsClassroomData = new HashMap<String, TableInfo.Column>(10);
        // groupId at position 1 is the only key column of classroom_data.
        _columnsClassroomData.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupComment", new TableInfo.Column("groupComment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodStatus", new TableInfo.Column("groupPeriodStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodDay", new TableInfo.Column("groupPeriodDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodStart", new TableInfo.Column("groupPeriodStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodEnd", new TableInfo.Column("groupPeriodEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("gradeUserCnt", new TableInfo.Column("gradeUserCnt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("teacherName", new TableInfo.Column("teacherName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("joinTime", new TableInfo.Column("joinTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomData = new TableInfo("classroom_data", _columnsClassroomData, _foreignKeysClassroomData, _indicesClassroomData);
        final TableInfo _existingClassroomData = TableInfo.read(_db, "classroom_data");
        if (! _infoClassroomData.equals(_existingClassroomData)) {
          // The message names ClassroomBook2, the entity mapped to classroom_data.
          return new RoomOpenHelper.ValidationResult(false, "classroom_data(com.bravano.vvportal.model.ClassroomBook2).\n"
                  + " Expected:\n" + _infoClassroomData + "\n"
                  + " Found:\n" + _existingClassroomData);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseExpandTemplate = new HashMap<String, TableInfo.Column>(8);
        // courseId is NOT NULL but at key position 0, matching its place outside PRIMARY
        // KEY(`templateId`).
        _columnsCourseExpandTemplate.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // templateId at position 1 is the whole key.
        _columnsCourseExpandTemplate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateName", new TableInfo.Column("templateName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateOrder", new TableInfo.Column("templateOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateDisplay", new TableInfo.Column("templateDisplay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateType", new TableInfo.Column("templateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateContent", new TableInfo.Column("templateContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseExpandTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseExpandTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseExpandTemplate = new TableInfo("course_expand_template", _columnsCourseExpandTemplate, _foreignKeysCourseExpandTemplate, _indicesCourseExpandTemplate);
        final TableInfo _existingCourseExpandTemplate = TableInfo.read(_db, "course_expand_template");
        if (! _infoCourseExpandTemplate.equals(_existingCourseExpandTemplate)) {
          // The message names UserResourceInfo, the entity stored in course_expand_template.
          return new RoomOpenHelper.ValidationResult(false, "course_expand_template(com.bravano.vvportal.classroom.match.UserResourceInfo).\n"
                  + " Expected:\n" + _infoCourseExpandTemplate + "\n"
                  + " Found:\n" + _existingCourseExpandTemplate);
        }
        final HashMap<String, TableInfo.Column> _columnsClassroomEntry = new HashMap<String, TableInfo.Column>(2);
        // userId 1 and shelfId 2 mirror PRIMARY KEY(`userId`, `shelfId`). Declaring the key the
        // other way round would swap both positions and fail validation.
        _columnsClassroomEntry.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomEntry.put("shelfId", new TableInfo.Column("shelfId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomEntry = new TableInfo("classroom_entry", _columnsClassroomEntry, _foreignKeysClassroomEntry, _indicesClassroomEntry);
        final TableInfo _existingClassroomEntry = TableInfo.read(_db, "classroom_entry");
        if (! _infoClassroomEntry.equals(_existingClassroomEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_entry(com.bravano.vvportal.model.ClassroomEntry).\n"
                  + " Expected:\n" + _infoClassroomEntry + "\n"
                  + " Found:\n" + _existingClassroomEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsClassroomPageRecord = new HashMap<String, TableInfo.Column>(5);
        // groupId 1, bookId 2, then chapterIndex 3 and pageNumber 4 below, with companyId at 0,
        // follow the CREATE's key order.
        _columnsClassroomPageRecord.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomPageRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomPageRecord.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomPageRecord.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomPageRecord.put("pageNumber", new TableInfo.Column("pageNumber", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomPageRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomPageRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomPageRecord = new TableInfo("classroom_page_record", _columnsClassroomPageRecord, _foreignKeysClassroomPageRecord, _indicesClassroomPageRecord);
        final TableInfo _existingClassroomPageRecord = TableInfo.read(_db, "classroom_page_record");
        // A mismatch is reported against ClassroomPageRecord.
        if (! _infoClassroomPageRecord.equals(_existingClassroomPageRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_page_record(com.bravano.vvportal.model.ClassroomPageRecord).\n"
                  + " Expected:\n" + _infoClassroomPageRecord + "\n"
                  + " Found:\n" + _existingClassroomPageRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsClassroomProgress = new HashMap<String, TableInfo.Column>(4);
        // userId 1, chapterIndex 2, childIndex 3. bookId, the value stored per key, is at position
        // 0.
        _columnsClassroomProgress.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomProgress.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomProgress.put("childIndex", new TableInfo.Column("childIndex", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomProgress.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomProgress = new TableInfo("classroom_progress", _columnsClassroomProgress, _foreignKeysClassroomProgress, _indicesClassroomProgress);
        final TableInfo _existingClassroomProgress = TableInfo.read(_db, "classroom_progress");
        // A mismatch is reported against ClassroomProgress.
        if (! _infoClassroomProgress.equals(_existingClassroomProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_progress(com.bravano.vvportal.model.ClassroomProgress).\n"
                  + " Expected:\n" + _infoClassroomProgress + "\n"
                  + " Found:\n" + _existingClassroomProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseTemplateLink = new HashMap<String, TableInfo.Column>(3);
        // courseId 1, companyId 2, templeId 3: every column is in the key.
        _columnsCourseTemplateLink.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTemplateLink.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTemplateLink.put("templeId", new TableInfo.Column("templeId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseTemplateLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseTemplateLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseTemplateLink = new TableInfo("course_template_link", _columnsCourseTemplateLink, _foreignKeysCourseTemplateLink, _indicesCourseTemplateLink);
        final TableInfo _existingCourseTemplateLink = TableInfo.read(_db, "course_template_link");
        // A mismatch is reported against CourseTempleLink.
        if (! _infoCourseTemplateLink.equals(_existingCourseTemplateLink)) {
          return new RoomOpenHelper.ValidationResult(false, "course_template_link(com.bravano.vvportal.classroom.entity.CourseTempleLink).\n"
                  + " Expected:\n" + _infoCourseTemplateLink + "\n"
                  + " Found:\n" + _existingCourseTemplateLink);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseExpandRecord = new HashMap<String, TableInfo.Column>(3);
        // courseId 1, companyId 2. time is NOT NULL at position 0.
        _columnsCourseExpandRecord.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandRecord.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseExpandRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseExpandRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseExpandRecord = new TableInfo("course_expand_record", _columnsCourseExpandRecord, _foreignKeysCourseExpandRecord, _indicesCourseExpandRecord);
        final TableInfo _existingCourseExpandRecord = TableInfo.read(_db, "course_expand_record");
        // A mismatch is reported against CourseExpandRecord.
        if (! _infoCourseExpandRecord.equals(_existingCourseExpandRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "course_expand_record(com.bravano.vvportal.classroom.match.CourseExpandRecord).\n"
                  + " Expected:\n" + _infoCourseExpandRecord + "\n"
                  + " Found:\n" + _existingCourseExpandRecord);
        }
        // Reached only when all eight tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b15a4060a07af92f47585ff5c641d6e5", "6d563fa8b5676d861f8f7997338fbe8b");
    // The name is classroom.db from ClassroomDatabase.getInstance, and the callback is the
    // RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // Creating the helper does not open the file; that waits for the first request for a database.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views. Writes to any of the eight named tables notify observers of that
    // table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "classroom_book","classroom_data","course_expand_template","classroom_entry","classroom_page_record","classroom_progress","course_template_link","course_expand_record");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction, so an exception part way leaves every table as it
      // was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `classroom_book`");
      _db.execSQL("DELETE FROM `classroom_data`");
      _db.execSQL("DELETE FROM `course_expand_template`");
      _db.execSQL("DELETE FROM `classroom_entry`");
      _db.execSQL("DELETE FROM `classroom_page_record`");
      _db.execSQL("DELETE FROM `classroom_progress`");
      _db.execSQL("DELETE FROM `course_template_link`");
      _db.execSQL("DELETE FROM `course_expand_record`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction must end before the FULL checkpoint and VACUUM, since SQLite refuses
      // VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // Skipped while a caller's own outer transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ClassroomBookDao gradeBookDao() {
    // Fast path: once created, the DAO is returned without taking the lock.
    if (_gradeBookDao != null) {
      return _gradeBookDao;
    } else {
      // The second check under the lock keeps racing first callers from each building a
      // ClassroomBookDaoImpl.
      synchronized(this) {
        if(_gradeBookDao == null) {
          _gradeBookDao = new ClassroomBookDaoImpl(this);
        }
        return _gradeBookDao;
      }
    }
  }

  // Same double-checked pattern. All eight accessors lock on this, so building one DAO briefly
  // holds up the others' first calls.
  @Override
  public ClassroomDataDao classroomDataDao() {
    if (_classroomDataDao != null) {
      return _classroomDataDao;
    } else {
      synchronized(this) {
        if(_classroomDataDao == null) {
          _classroomDataDao = new ClassroomDataDaoImpl(this);
        }
        return _classroomDataDao;
      }
    }
  }

  // userResourceDao returns a CourseExpandTemplateDaoImpl, created once like the others.
  @Override
  public CourseExpandTemplateDao userResourceDao() {
    if (_userResourceDao != null) {
      return _userResourceDao;
    } else {
      synchronized(this) {
        if(_userResourceDao == null) {
          _userResourceDao = new CourseExpandTemplateDaoImpl(this);
        }
        return _userResourceDao;
      }
    }
  }

  // pageDao hands out a PageDbImpl, created once under the lock on this.
  @Override
  public PageDb pageDao() {
    if (_pageDao != null) {
      return _pageDao;
    } else {
      synchronized(this) {
        if(_pageDao == null) {
          _pageDao = new PageDbImpl(this);
        }
        return _pageDao;
      }
    }
  }

  // pageRecordDao returns one PageRecordDaoImpl for the life of this database.
  @Override
  public PageRecordDao pageRecordDao() {
    if (_pageRecordDao != null) {
      return _pageRecordDao;
    } else {
      synchronized(this) {
        if(_pageRecordDao == null) {
          _pageRecordDao = new PageRecordDaoImpl(this);
        }
        return _pageRecordDao;
      }
    }
  }

  // progressDao creates its ClassroomProgressDaoImpl on the first call only.
  @Override
  public ClassroomProgressDao progressDao() {
    if (_progressDao != null) {
      return _progressDao;
    } else {
      synchronized(this) {
        if(_progressDao == null) {
          _progressDao = new ClassroomProgressDaoImpl(this);
        }
        return _progressDao;
      }
    }
  }

  // courseTemplateLinkDao follows the same once-only creation.
  @Override
  public CourseTemplateLinkDao courseTemplateLinkDao() {
    if (_courseTemplateLinkDao != null) {
      return _courseTemplateLinkDao;
    } else {
      synchronized(this) {
        if(_courseTemplateLinkDao == null) {
          _courseTemplateLinkDao = new CourseTemplateLinkDaoImpl(this);
        }
        return _courseTemplateLinkDao;
      }
    }
  }

  // courseExpandRecordDao, the last accessor, uses the same pattern with its own volatile field.
  @Override
  public CourseExpandRecordDao courseExpandRecordDao() {
    if (_courseExpandRecordDao != null) {
      return _courseExpandRecordDao;
    } else {
      synchronized(this) {
        if(_courseExpandRecordDao == null) {
          _courseExpandRecordDao = new CourseExpandRecordDaoImpl(this);
        }
        return _courseExpandRecordDao;
      }
    }
  }
}
