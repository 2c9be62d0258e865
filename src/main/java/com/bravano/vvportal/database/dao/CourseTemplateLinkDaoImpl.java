/*
 * Writes and clears course_template_link rows through the RoomDatabase given at construction. The
 * insert adapter and the delete statement are built once in the constructor and reused by every
 * call. Each public method runs its statement inside its own transaction, which commits only when
 * setTransactionSuccessful runs before endTransaction and otherwise rolls back.
 */
package com.bravano.vvportal.database.dao;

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
import com.bravano.vvportal.classroom.entity.CourseTempleLink;

/**
 * Room implementation of CourseTemplateLinkDao over course_template_link, written in the form Room's compiler gives (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseTemplateLinkDaoImpl implements CourseTemplateLinkDao {
  private final RoomDatabase __db;

  // Reused for every insert call; it compiles the INSERT once and binds each link in turn.
  private final EntityInsertionAdapter<CourseTempleLink> __insertionAdapterOfCourseTempleLink;

  // Shared DELETE statement: acquire hands out the compiled statement and release gives it back
  // for the next call, so it has to be released even when the delete throws.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCourse;

  public CourseTemplateLinkDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseTempleLink = new EntityInsertionAdapter<CourseTempleLink>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a link that clashes with a stored row on a unique key replaces that row
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `course_template_link` (`courseId`,`companyId`,`templeId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CourseTempleLink entity) {
        // Bind positions follow the column list: courseId 1, companyId 2, templeId 3.
        statement.bindLong(1, entity.courseId);
        statement.bindLong(2, entity.companyId);
        statement.bindLong(3, entity.templeId);
      }
    };
    this.__preparedStmtOfDeleteByCourse = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM course_template_link WHERE courseId = ? AND companyId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<CourseTempleLink> links) {
    // Room check that throws when a suspending Room transaction is open; the blocking transaction
    // below must not run inside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every link is written or, if one insert
      // throws, none is.
      __insertionAdapterOfCourseTempleLink.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByCourse(final int courseId, final int companyId) {
    __db.assertNotSuspendingTransaction();
    // The arguments are bound before the transaction opens. Both ids must match, so links of the
    // same course stored under another company stay.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCourse.acquire();
    _stmt.bindLong(1, courseId);
    _stmt.bindLong(2, companyId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and is in the finally, so the shared statement goes
      // back even when the delete fails.
      __preparedStmtOfDeleteByCourse.release(_stmt);
    }
  }
}
