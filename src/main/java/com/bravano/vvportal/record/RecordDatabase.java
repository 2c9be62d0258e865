package com.bravano.vvportal.record;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.BookcaseRecordDao;
import com.bravano.vvportal.database.entity.BookcaseRecord;

/**
 * Reading records: the books each user put in the bookcase, newest first. One database per process.
 */
@Database(entities = {BookcaseRecord.class}, version = 1, exportSchema = false)
public abstract class RecordDatabase extends RoomDatabase {
    private static volatile RecordDatabase instance;

    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    RecordDatabase.class, "record.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract BookcaseRecordDao bookcaseRecordDao();
}
