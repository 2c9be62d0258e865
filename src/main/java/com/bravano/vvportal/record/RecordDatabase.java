package com.bravano.vvportal.record;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.BookcaseRecordDao;
import com.bravano.vvportal.database.entity.BookcaseRecord;

/**
 * Reading records: the books each user put in the bookcase, where each user is in each lesson and
 * book, and how records are exchanged with the server. One database per process.
 */
@Database(entities = {BookcaseRecord.class, MaterialRecord.class, PreviousMaterialRecord.class, RecordConfig.class}, version = 1, exportSchema = false)
public abstract class RecordDatabase extends RoomDatabase {
    // volatile so a thread passing the unlocked check sees a fully built database.
    private static volatile RecordDatabase instance;

    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordDatabase.class) {
                if (instance == null) {
                    // The application context keeps the database from holding an Activity. Only
                    // the first caller's context is used, and later calls return the same
                    // instance.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    RecordDatabase.class, "record.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract BookcaseRecordDao bookcaseRecordDao();

    public abstract MaterialRecordDao materialRecordDao();

    public abstract PreviousMaterialRecordDao previousMaterialRecordDao();

    public abstract RecordConfigDao recordConfigDao();
}
