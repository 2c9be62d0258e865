/*
 * Implements the course card database on top of Room's open-helper machinery. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops and checks the seven tables, then wraps it
 * in the SQLite open helper that Room uses for every query. RoomOpenHelper runs createAllTables
 * and onCreate when the file is new, runs onValidateSchema to compare the live tables with the
 * expected ones, and runs onOpen once the database is ready. createInvalidationTracker registers
 * the same seven tables for change tracking, and clearAllTables empties all of them in one
 * transaction. Each DAO getter creates its DAO lazily and then keeps returning that one instance.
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

import com.bravano.vvportal.course.datasource.local.CardResourceDao;
import com.bravano.vvportal.course.datasource.local.CardResourceDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseItemDao;
import com.bravano.vvportal.course.datasource.local.CourseItemDaoImpl;
import com.bravano.vvportal.course.datasource.local.ResourceDao;
import com.bravano.vvportal.course.datasource.local.ResourceDaoImpl;
import com.bravano.vvportal.course.datasource.local.ItemPositionDao;
import com.bravano.vvportal.course.datasource.local.ItemPositionDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseChapterDao;
import com.bravano.vvportal.course.datasource.local.CourseChapterDaoImpl;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDaoImpl;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDaoImpl;
import com.bravano.vvportal.course.datasource.local.LessonStarDao;
import com.bravano.vvportal.course.datasource.local.LessonStarDaoImpl;

/**
 * Room implementation of CourseCardDatabase, written in the form Room's compiler gives (no annotation processor
 * runs in this build): it creates and validates the course card tables (resources, their old- and new-format items, collected chapters, the item and lesson link tables and lesson stars) and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseCardDatabase_Impl extends CourseCardDatabase {
  // Each of these fields caches one DAO after its first request; volatile lets the getters read
  // them without a lock and still see a fully constructed object.
  private volatile CardResourceDao _cardResourceDao;

  private volatile CourseItemDao _courseItemDao;

  private volatile ResourceDao _resourceDao;

  private volatile ItemPositionDao _itemPositionDao;

  private volatile CourseChapterDao _chapterDao;

  private volatile RelCourseItemGroupDao _relCourseItemGroupDao;

  private volatile RelCourseLessonGroupDao _relCourseLessonGroupDao;

  private volatile LessonStarDao _lessonStarDao;

  // Room calls this while it initialises the database; config carries the context, the file name
  // set in getInstance and the open-helper factory.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version and matches version = 1 on the @Database
    // annotation. Of the two hash strings passed after the delegate, the first must equal the
    // value that createAllTables stores in room_master_table; when an existing file holds a
    // different one, RoomOpenHelper refuses to open it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // The composite key (id, groupId) lets the same resource id occur once per group. zipUrls
        // is the only NOT NULL text column in this table, so a row with a null there is rejected
        // by SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_resource` (`id` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `name` TEXT, `version` TEXT, `baseUrl` TEXT, `frontFile` TEXT, `reverseFile` TEXT, `itemListFile` TEXT, `zipUrls` TEXT NOT NULL, PRIMARY KEY(`id`, `groupId`))");
        // Keyed by the pair (groupId, itemId), so each group holds at most one row per item id.
        // The integer columns are NOT NULL, and every text column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_item_card` (`groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT, `itemIdentify` TEXT, `signIdf` TEXT, `position` TEXT, `zipFile` TEXT, `frontListenStatus` INTEGER NOT NULL, `frontRecordTime` INTEGER NOT NULL, `frontListenFile` TEXT, `reverseListenStatus` INTEGER NOT NULL, `reverseRecordTime` INTEGER NOT NULL, `reverseListenFile` TEXT, `front` INTEGER NOT NULL, `reverse` INTEGER NOT NULL, `baseUrl` TEXT, PRIMARY KEY(`groupId`, `itemId`))");
        // Uses the same key and the same first seven columns as course_item_card, but the two
        // tables are separate: a row in one implies nothing about the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_detail` (`groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT, `itemIdentify` TEXT, `signIdf` TEXT, `position` TEXT, `zipFile` TEXT, `baseUrl` TEXT, `thumbPath` TEXT, `bookIndex` INTEGER NOT NULL, `pointerCount` INTEGER NOT NULL, `autoPlay` INTEGER NOT NULL, `audioPath` TEXT, `videoPath` TEXT, PRIMARY KEY(`groupId`, `itemId`))");
        // With AUTOINCREMENT, SQLite never hands out the _id of a deleted row again. Only _id is
        // unique, so whether a user's item is stored once is decided by the code that inserts
        // rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_chapter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `resourceId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `collectId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addTime` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        // Only _id is unique here, so the same (libraryId, groupId, itemId) link can exist in more
        // than one row unless the inserting code prevents it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_item_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL)");
        // As in the item link table, only _id is unique, so one lesson can be linked to several
        // groups or to the same group twice.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_lesson_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL)");
        // The five-column key allows exactly one starCount for each book, user, exam, library and
        // lesson combination.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_star` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `examId` INTEGER NOT NULL, `libId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `starCount` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `userId`, `examId`, `libId`, `lessonId`))");
        // RoomOpenHelper reads room_master_table to check the schema identity of an existing file;
        // INSERT OR REPLACE keeps that table at a single row even if the statement runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a9b293dc51ab5c2360e22f21d4479cff')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // No table declares a foreign key, so the order of these drops does not matter.
        _db.execSQL("DROP TABLE IF EXISTS `card_resource`");
        _db.execSQL("DROP TABLE IF EXISTS `course_item_card`");
        _db.execSQL("DROP TABLE IF EXISTS `course_detail`");
        _db.execSQL("DROP TABLE IF EXISTS `course_chapter`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_item_group`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_lesson_group`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_star`");
        // The loop is skipped when no callbacks were registered; getInstance adds none, so here it
        // only runs if a builder elsewhere supplies them. Callbacks hear about the destructive
        // migration only after every table is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only after createAllTables has built a new file, so callbacks see the empty tables.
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
        // mDatabase has to be set before the invalidation tracker is initialised and before the
        // callbacks run, because both use the open database.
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
        // Removes Room's FTS sync triggers before a migration; createAllTables makes no triggers,
        // so there is nothing of the sort for it to find here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because the schema has no FTS tables or views that would need rebuilding after
      // a migration.
      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      // Checks each table in turn and returns at the first one that differs, with a message
      // showing the expected and the found definitions; Room treats a false result as a failed
      // open. Example: if card_resource on disk lacked zipUrls, the comparison at the first table
      // fails and the remaining six are not checked.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCardResource = new HashMap<String, TableInfo.Column>(10);
        // The fourth argument is the column's position in the primary key (0 means not part of
        // it). Here id is 1 and groupId is 2, matching PRIMARY KEY(`id`, `groupId`); a table
        // created with the key columns in the other order would fail this check.
        _columnsCardResource.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("frontFile", new TableInfo.Column("frontFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("reverseFile", new TableInfo.Column("reverseFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardResource.put("itemListFile", new TableInfo.Column("itemListFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is true here to match zipUrls TEXT NOT NULL; every column flag must agree with
        // the CREATE statement, or the check fails on a correctly created table.
        _columnsCardResource.put("zipUrls", new TableInfo.Column("zipUrls", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table must have no foreign keys or indices at all; an index added by
        // hand to the file would also make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardResource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardResource = new TableInfo("card_resource", _columnsCardResource, _foreignKeysCardResource, _indicesCardResource);
        // Reads the live definition from SQLite. If the table is missing, the result has no
        // columns, so equals is false and the open fails with this message.
        final TableInfo _existingCardResource = TableInfo.read(_db, "card_resource");
        if (! _infoCardResource.equals(_existingCardResource)) {
          return new RoomOpenHelper.ValidationResult(false, "card_resource(com.bravano.vvportal.course.datasource.local.CardResource).\n"
                  + " Expected:\n" + _infoCardResource + "\n"
                  + " Found:\n" + _existingCardResource);
        }
        // The map is sized 16 for the sixteen columns of course_item_card; as in the first table,
        // only groupId (1) and itemId (2) carry key positions.
        final HashMap<String, TableInfo.Column> _columnsCourseItemCard = new HashMap<String, TableInfo.Column>(16);
        _columnsCourseItemCard.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("itemIdentify", new TableInfo.Column("itemIdentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("signIdf", new TableInfo.Column("signIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("zipFile", new TableInfo.Column("zipFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("frontListenStatus", new TableInfo.Column("frontListenStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("frontRecordTime", new TableInfo.Column("frontRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("frontListenFile", new TableInfo.Column("frontListenFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("reverseListenStatus", new TableInfo.Column("reverseListenStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("reverseRecordTime", new TableInfo.Column("reverseRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("reverseListenFile", new TableInfo.Column("reverseListenFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("front", new TableInfo.Column("front", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("reverse", new TableInfo.Column("reverse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseItemCard.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseItemCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseItemCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseItemCard = new TableInfo("course_item_card", _columnsCourseItemCard, _foreignKeysCourseItemCard, _indicesCourseItemCard);
        final TableInfo _existingCourseItemCard = TableInfo.read(_db, "course_item_card");
        if (! _infoCourseItemCard.equals(_existingCourseItemCard)) {
          return new RoomOpenHelper.ValidationResult(false, "course_item_card(com.bravano.vvportal.course.datasource.local.CourseItemCard).\n"
                  + " Expected:\n" + _infoCourseItemCard + "\n"
                  + " Found:\n" + _existingCourseItemCard);
        }
        // Fourteen columns with the same (groupId, itemId) key positions as course_item_card,
        // checked against course_detail.
        final HashMap<String, TableInfo.Column> _columnsCourseDetail = new HashMap<String, TableInfo.Column>(14);
        _columnsCourseDetail.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("itemIdentify", new TableInfo.Column("itemIdentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("signIdf", new TableInfo.Column("signIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("zipFile", new TableInfo.Column("zipFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("bookIndex", new TableInfo.Column("bookIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("pointerCount", new TableInfo.Column("pointerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("autoPlay", new TableInfo.Column("autoPlay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("audioPath", new TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseDetail.put("videoPath", new TableInfo.Column("videoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseDetail = new TableInfo("course_detail", _columnsCourseDetail, _foreignKeysCourseDetail, _indicesCourseDetail);
        final TableInfo _existingCourseDetail = TableInfo.read(_db, "course_detail");
        if (! _infoCourseDetail.equals(_existingCourseDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "course_detail(com.bravano.vvportal.course.datasource.local.CourseDetail).\n"
                  + " Expected:\n" + _infoCourseDetail + "\n"
                  + " Found:\n" + _existingCourseDetail);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseChapter = new HashMap<String, TableInfo.Column>(9);
        // _id has key position 1 because INTEGER PRIMARY KEY makes it the sole key; the other
        // eight columns are plain NOT NULL integers.
        _columnsCourseChapter.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("collectId", new TableInfo.Column("collectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("addTime", new TableInfo.Column("addTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseChapter.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseChapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseChapter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseChapter = new TableInfo("course_chapter", _columnsCourseChapter, _foreignKeysCourseChapter, _indicesCourseChapter);
        final TableInfo _existingCourseChapter = TableInfo.read(_db, "course_chapter");
        if (! _infoCourseChapter.equals(_existingCourseChapter)) {
          return new RoomOpenHelper.ValidationResult(false, "course_chapter(com.bravano.vvportal.course.datasource.local.CourseChapter).\n"
                  + " Expected:\n" + _infoCourseChapter + "\n"
                  + " Found:\n" + _existingCourseChapter);
        }
        // Link table with four columns; only _id is part of the key.
        final HashMap<String, TableInfo.Column> _columnsRelCourseItemGroup = new HashMap<String, TableInfo.Column>(4);
        _columnsRelCourseItemGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseItemGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseItemGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseItemGroup.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseItemGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelCourseItemGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelCourseItemGroup = new TableInfo("rel_course_item_group", _columnsRelCourseItemGroup, _foreignKeysRelCourseItemGroup, _indicesRelCourseItemGroup);
        final TableInfo _existingRelCourseItemGroup = TableInfo.read(_db, "rel_course_item_group");
        if (! _infoRelCourseItemGroup.equals(_existingRelCourseItemGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_course_item_group(com.bravano.vvportal.course.datasource.local.ItemIndexEntry).\n"
                  + " Expected:\n" + _infoRelCourseItemGroup + "\n"
                  + " Found:\n" + _existingRelCourseItemGroup);
        }
        // Lesson link table with five columns; only _id is part of the key.
        final HashMap<String, TableInfo.Column> _columnsRelCourseLessonGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsRelCourseLessonGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseLessonGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelCourseLessonGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelCourseLessonGroup = new TableInfo("rel_course_lesson_group", _columnsRelCourseLessonGroup, _foreignKeysRelCourseLessonGroup, _indicesRelCourseLessonGroup);
        final TableInfo _existingRelCourseLessonGroup = TableInfo.read(_db, "rel_course_lesson_group");
        if (! _infoRelCourseLessonGroup.equals(_existingRelCourseLessonGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_course_lesson_group(com.bravano.vvportal.course.datasource.local.CardLink).\n"
                  + " Expected:\n" + _infoRelCourseLessonGroup + "\n"
                  + " Found:\n" + _existingRelCourseLessonGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsLessonStar = new HashMap<String, TableInfo.Column>(6);
        // Key positions 1 to 5 follow the order in PRIMARY KEY(`bookId`, `userId`, `examId`,
        // `libId`, `lessonId`); starCount, at 0, is the only column outside the key.
        _columnsLessonStar.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("examId", new TableInfo.Column("examId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("libId", new TableInfo.Column("libId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("starCount", new TableInfo.Column("starCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonStar = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonStar = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonStar = new TableInfo("lesson_star", _columnsLessonStar, _foreignKeysLessonStar, _indicesLessonStar);
        final TableInfo _existingLessonStar = TableInfo.read(_db, "lesson_star");
        if (! _infoLessonStar.equals(_existingLessonStar)) {
          return new RoomOpenHelper.ValidationResult(false, "lesson_star(com.bravano.vvportal.course.datasource.local.LessonStar).\n"
                  + " Expected:\n" + _infoLessonStar + "\n"
                  + " Found:\n" + _existingLessonStar);
        }
        // Reached only when all seven tables matched exactly, which lets the open continue to
        // onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a9b293dc51ab5c2360e22f21d4479cff", "83fb8340582c3a8133d6056fe99d7a34");
    // The helper is named after config.name, which is "course_card.db" when the database comes
    // from getInstance; the callback built above is what runs the create, validate and open steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration; because getInstance sets none, Room's default
    // framework-backed factory creates the helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are mapped. Every entity table is listed so that observers of any
    // of them are told about writes; a table left out of this list would change without notifying
    // anyone.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "card_resource","course_item_card","course_detail","course_chapter","rel_course_item_group","rel_course_lesson_group","lesson_star");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed on the builder,
    // which getInstance does not do.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so either all seven tables are emptied or, if one
      // statement throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `card_resource`");
      _db.execSQL("DELETE FROM `course_item_card`");
      _db.execSQL("DELETE FROM `course_detail`");
      _db.execSQL("DELETE FROM `course_chapter`");
      _db.execSQL("DELETE FROM `rel_course_item_group`");
      _db.execSQL("DELETE FROM `rel_course_lesson_group`");
      _db.execSQL("DELETE FROM `lesson_star`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction has ended. The checkpoint moves write-ahead-log
      // pages into the main file, and VACUUM then shrinks it; VACUUM cannot run inside a
      // transaction, so it is skipped when the caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The unlocked read returns at once after the first call. The second null check inside
  // synchronized(this) stops two threads that both saw null from creating two DAOs; the DAO
  // receives this database so that its queries use the open helper built above.
  @Override
  public CardResourceDao cardResourceDao() {
    if (_cardResourceDao != null) {
      return _cardResourceDao;
    } else {
      synchronized(this) {
        if(_cardResourceDao == null) {
          _cardResourceDao = new CardResourceDaoImpl(this);
        }
        return _cardResourceDao;
      }
    }
  }

  // Created lazily in the same checked way, so there is one CourseItemDaoImpl per database.
  @Override
  public CourseItemDao courseItemDao() {
    if (_courseItemDao != null) {
      return _courseItemDao;
    } else {
      synchronized(this) {
        if(_courseItemDao == null) {
          _courseItemDao = new CourseItemDaoImpl(this);
        }
        return _courseItemDao;
      }
    }
  }

  // One ResourceDaoImpl per database; the lock is this database object, which all eight getters
  // share.
  @Override
  public ResourceDao resourceDao() {
    if (_resourceDao != null) {
      return _resourceDao;
    } else {
      synchronized(this) {
        if(_resourceDao == null) {
          _resourceDao = new ResourceDaoImpl(this);
        }
        return _resourceDao;
      }
    }
  }

  // Lazily creates and keeps the single ItemPositionDaoImpl.
  @Override
  public ItemPositionDao itemPositionDao() {
    if (_itemPositionDao != null) {
      return _itemPositionDao;
    } else {
      synchronized(this) {
        if(_itemPositionDao == null) {
          _itemPositionDao = new ItemPositionDaoImpl(this);
        }
        return _itemPositionDao;
      }
    }
  }

  // Implements chapterDao; the cached field is _chapterDao, not a name derived from the entity.
  @Override
  public CourseChapterDao chapterDao() {
    if (_chapterDao != null) {
      return _chapterDao;
    } else {
      synchronized(this) {
        if(_chapterDao == null) {
          _chapterDao = new CourseChapterDaoImpl(this);
        }
        return _chapterDao;
      }
    }
  }

  // One RelCourseItemGroupDaoImpl per database, built on first request.
  @Override
  public RelCourseItemGroupDao relCourseItemGroupDao() {
    if (_relCourseItemGroupDao != null) {
      return _relCourseItemGroupDao;
    } else {
      synchronized(this) {
        if(_relCourseItemGroupDao == null) {
          _relCourseItemGroupDao = new RelCourseItemGroupDaoImpl(this);
        }
        return _relCourseItemGroupDao;
      }
    }
  }

  // One RelCourseLessonGroupDaoImpl per database, built on first request.
  @Override
  public RelCourseLessonGroupDao relCourseLessonGroupDao() {
    if (_relCourseLessonGroupDao != null) {
      return _relCourseLessonGroupDao;
    } else {
      synchronized(this) {
        if(_relCourseLessonGroupDao == null) {
          _relCourseLessonGroupDao = new RelCourseLessonGroupDaoImpl(this);
        }
        return _relCourseLessonGroupDao;
      }
    }
  }

  // The last getter follows the same pattern; because all getters lock on this, creating one DAO
  // briefly blocks a first request for any other.
  @Override
  public LessonStarDao lessonStarDao() {
    if (_lessonStarDao != null) {
      return _lessonStarDao;
    } else {
      synchronized(this) {
        if(_lessonStarDao == null) {
          _lessonStarDao = new LessonStarDaoImpl(this);
        }
        return _lessonStarDao;
      }
    }
  }
}
