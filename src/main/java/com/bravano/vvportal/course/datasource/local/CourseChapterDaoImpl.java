/*
 * Writes and updates course_chapter rows through Room. The constructor builds one insertion
 * adapter and one shared update statement on the given database, and each DAO method runs its
 * statement inside its own transaction. insertAll writes the whole list as one transaction.
 * updateState takes the shared statement, binds it, runs it and hands it back.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of CourseChapterDao over course_chapter, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseChapterDaoImpl implements CourseChapterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseChapter> __insertionAdapterOfCourseChapter;

  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  public CourseChapterDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT stops on a constraint conflict instead of replacing the row; nullif(?, 0)
    // turns an id of 0 into NULL, so SQLite assigns a new _id, while a nonzero id is stored as
    // given.
    this.__insertionAdapterOfCourseChapter = new EntityInsertionAdapter<CourseChapter>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR ABORT INTO `course_chapter` (`_id`,`courseId`,`groupId`,`resourceId`,`itemId`,`collectId`,`userId`,`addTime`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CourseChapter entity) {
        // Indexes 1 to 9 follow the column list in createQuery one to one; reordering either side
        // writes values into the wrong columns.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.courseId);
        statement.bindLong(3, entity.groupId);
        statement.bindLong(4, entity.resourceId);
        statement.bindLong(5, entity.itemId);
        statement.bindLong(6, entity.collectId);
        statement.bindLong(7, entity.userId);
        statement.bindLong(8, entity.addTime);
        statement.bindLong(9, entity.state);
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE course_chapter SET state = ? WHERE resourceId = ? AND groupId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<CourseChapter> chapters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception thrown here skips setTransactionSuccessful, so endTransaction rolls back
      // every row of this call, not just the failing one.
      __insertionAdapterOfCourseChapter.insert(chapters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateState(final int resourceId, final int groupId, final int state) {
    __db.assertNotSuspendingTransaction();
    // The release in the finally block returns the shared statement whether or not the update
    // succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    // bound in the order the query names them: state, resourceId, then groupId
    _stmt.bindLong(1, state);
    _stmt.bindLong(2, resourceId);
    _stmt.bindLong(3, groupId);
    __db.beginTransaction();
    try {
      // Only rows where both resourceId and groupId match change, so the same resource id under
      // another group keeps its state.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }
}
