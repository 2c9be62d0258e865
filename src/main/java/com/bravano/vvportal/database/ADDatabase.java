/*
 * Holds one Room database per process in the file ad.db. getInstance builds it on first use and
 * returns the same object afterwards. Each abstract accessor yields a DAO that Room's
 * implementation class creates once and reuses.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.AdDb;
import com.bravano.vvportal.database.dao.BookAdDao;
import com.bravano.vvportal.database.dao.BookAdRuleDao;
import com.bravano.vvportal.database.entity.AdItem;
import com.bravano.vvportal.database.entity.AdRecord;
import com.bravano.vvportal.database.entity.AdTactics;

/**
 * The ads shown in books, which ads each book has, and each book's ad rule. One database per process.
 */
@Database(entities = {AdItem.class, AdRecord.class, AdTactics.class}, version = 1, exportSchema = false)
public abstract class ADDatabase extends RoomDatabase {
    // Volatile, so the unlocked read in getInstance never sees a half-built database.
    private static volatile ADDatabase instance;

    public static ADDatabase getInstance(Context context) {
        if (instance == null) {
            // Rechecked under the class lock, so two threads racing on first use build only one
            // database over the file.
            synchronized (ADDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding a shorter-lived
                    // context such as an Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    ADDatabase.class, "ad.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract BookAdDao adItemDao();

    public abstract BookAdRuleDao adTacticsDao();

    public abstract AdDb adRecordDao();
}
