/*
 * Writes batches of ClassroomBook objects into classroom_book. The adapter maps public fields onto
 * nine columns and binds SQL NULL for any null string. insertAll runs the whole list through the
 * adapter inside one transaction.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.model.ClassroomBook;

import java.util.List;

public final class ClassroomBookDaoImpl implements ClassroomBookDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<ClassroomBook> insertionAdapter;

    public ClassroomBookDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ClassroomBook>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `classroom_book` (`id`,`idf`,`companyId`,`companyIdf`,`name`,`author`,`coverUrl`,`type`,`kind`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClassroomBook value) {
                // Positions 1 to 9 follow the column list in createQuery: id, idf, companyId,
                // companyIdf, name, author, coverUrl, type, kind. The five string fields may be
                // null and are then bound as NULL, while the numeric fields are bound as they are.
                stmt.bindLong(1, value.id);
                if (value.idf == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.idf);
                }
                stmt.bindLong(3, value.companyId);
                if (value.companyIdf == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.companyIdf);
                }
                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }
                if (value.author == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.author);
                }
                if (value.coverUrl == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.coverUrl);
                }
                stmt.bindLong(8, value.type);
                stmt.bindLong(9, value.kind);
            }
        };

    }

    @Override
    public void insertAll(List<ClassroomBook> books) {
        this.database.assertNotSuspendingTransaction();
        // The batch shares one transaction, so if any book fails to insert, endTransaction rolls
        // back the rest. A book whose key collides with an existing row replaces that row.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(books);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
