/*
 * Stores UserResourceInfo objects in course_expand_template and reads them back by the templateId
 * column. The insertion adapter maps the object's fields onto the table's eight columns, and
 * findByTemplateIds passes those columns back to the UserResourceInfo constructor in column order.
 * insertAll writes a batch under one transaction. The finder builds an IN list sized to its
 * argument and maps every matching row.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.classroom.match.UserResourceInfo;

import java.util.ArrayList;
import java.util.List;

public final class CourseExpandTemplateDaoImpl implements CourseExpandTemplateDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<UserResourceInfo> insertionAdapter;

    public CourseExpandTemplateDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UserResourceInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `course_expand_template` (`courseId`,`templateId`,`templateName`,`templateOrder`,`templateDisplay`,`templateType`,`templateContent`,`url`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserResourceInfo value) {
                // Field names differ from column names here: id goes to courseId, type to
                // templateId, title to templateName, start to templateOrder, end to
                // templateDisplay, state to templateType and path to templateContent; only url
                // keeps its name. A lookup by templateId therefore matches on the stored type
                // field.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.type);
                // title, path and url may be null and are then stored as NULL; the other fields
                // are bound as numbers.
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                stmt.bindLong(4, value.start);
                stmt.bindLong(5, value.end);
                stmt.bindLong(6, value.state);
                if (value.path == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.path);
                }
                if (value.url == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.url);
                }
            }
        };

    }

    @Override
    public void insertAll(List<UserResourceInfo> newCourseExpandList) {
        this.database.assertNotSuspendingTransaction();
        // The batch uses a single transaction, so a failure on any entry rolls back all of them,
        // and a key collision replaces the stored row.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(newCourseExpandList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<UserResourceInfo> findByTemplateIds(List<Integer> templateIds) {
        // The placeholder count follows the list size. templateIds [4, 9, 9] gives "templateId in
        // (?,?,?)" with 4, 9 and 9 bound, and the repeated 9 does not repeat rows. A null element
        // binds NULL and matches nothing.
        StringBuilder sb2 = StringUtil.newStringBuilder();
        sb2.append("SELECT ");
        sb2.append("*");
        sb2.append(" FROM course_expand_template WHERE templateId in (");
        final int argCount_1 = templateIds.size();
        StringUtil.appendPlaceholders(sb2, argCount_1);
        sb2.append(")");
        final String sql = sb2.toString();
        final int _argCount = 0 + argCount_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : templateIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
            final int _cursorIndexOfTemplateOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "templateOrder");
            final int _cursorIndexOfTemplateDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDisplay");
            final int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "templateType");
            final int _cursorIndexOfTemplateContent = CursorUtil.getColumnIndexOrThrow(_cursor, "templateContent");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            // The query has no ORDER BY, so rows arrive in SQLite's order, not the order of
            // templateIds.
            final List<UserResourceInfo> _result = new ArrayList<UserResourceInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserResourceInfo _item_1;
                final int _tmpCourseId;
                _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
                final int _tmpTemplateId;
                _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
                final String _tmpTemplateName;
                _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
                final int _tmpTemplateOrder;
                _tmpTemplateOrder = _cursor.getInt(_cursorIndexOfTemplateOrder);
                final int _tmpTemplateDisplay;
                _tmpTemplateDisplay = _cursor.getInt(_cursorIndexOfTemplateDisplay);
                final int _tmpTemplateType;
                _tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
                final String _tmpTemplateContent;
                _tmpTemplateContent = _cursor.getString(_cursorIndexOfTemplateContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                // Values reach the constructor by position in column order: courseId, templateId,
                // templateName, templateOrder, templateDisplay, templateType, templateContent,
                // url. For a stored object to come back with the same fields, this order must
                // match both the constructor's parameters and the write mapping in bind.
                _item_1 = new UserResourceInfo(_tmpCourseId,_tmpTemplateId,_tmpTemplateName,_tmpTemplateOrder,_tmpTemplateDisplay,_tmpTemplateType,_tmpTemplateContent,_tmpUrl);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Released on every exit path, so the cursor is closed and the pooled query is
            // returned even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
