/*
 * Room-backed implementation of LessonStarDao over the lesson_star table. Both insert methods
 * share one insertion adapter and run in a Room transaction, so a failure partway through rolls
 * back every row in that call. INSERT OR REPLACE means a row that clashes on a unique key replaces
 * the stored one. The lookup binds the book and user ids, maps each cursor row to a LessonStar by
 * column name, and closes the cursor and releases the pooled query in finally.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LessonStarDaoImpl implements LessonStarDao {
    private final RoomDatabase __db;
    /**
     * Created once in the constructor and reused by insertAll and insertMany.
     */
    private final EntityInsertionAdapter<LessonStar> __insertionAdapterOfLessonStar;
    public LessonStarDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLessonStar = new EntityInsertionAdapter<LessonStar>(__db) {
            @Override
            public String createQuery() {
                // The column order here must match bind indexes 1 to 6 below.
                return "INSERT OR REPLACE INTO `lesson_star` (`bookId`,`userId`,`examId`,`libId`,`lessonId`,`starCount`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LessonStar value) {
                // Reads the entity's fields directly and binds all six as longs.
                statement.bindLong(1, value.bookId);
                statement.bindLong(2, value.userId);
                statement.bindLong(3, value.examId);
                statement.bindLong(4, value.libId);
                statement.bindLong(5, value.lessonId);
                statement.bindLong(6, value.starCount);
            }
        };
    }

    @Override
    public void insertAll(List<LessonStar> infos) {
        // Room's guard against running this blocking write while a suspending transaction is in
        // progress.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If one row fails, endTransaction runs without setTransactionSuccessful and the whole
            // list is rolled back.
            __insertionAdapterOfLessonStar.insert(infos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LessonStar> findByBookAndUser(int bookId, int userId) {
        final String _sql = "SELECT * FROM lesson_star WHERE bookId = ? AND userId = ?";
        // A pooled query with two arguments, released in the finally block once the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, bookId);
        _statement.bindLong(2, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
            final int _cursorIndexOfLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "libId");
            final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
            final int _cursorIndexOfStarCount = CursorUtil.getColumnIndexOrThrow(_cursor, "starCount");
            // Sized to the row count; an empty list, not null, when the book and user have no
            // stars.
            final List<LessonStar> _result = new ArrayList<LessonStar>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LessonStar _item;
                // Constructor arguments follow the same column order the insert binds: book, user,
                // exam, lib, lesson, then star count.
                _item = new LessonStar(_cursor.getInt(_cursorIndexOfBookId),_cursor.getInt(_cursorIndexOfUserId),_cursor.getInt(_cursorIndexOfExamId),_cursor.getInt(_cursorIndexOfLibId),_cursor.getInt(_cursorIndexOfLessonId),_cursor.getInt(_cursorIndexOfStarCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertMany(LessonStar... infos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Varargs form of insertAll; a call with no arguments commits an empty transaction.
            __insertionAdapterOfLessonStar.insert(infos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
