/*
 * Declares the dictionary's own Room database with four tables. It hands out one process-wide
 * instance through getInstance, and Room fills in the four abstract DAO getters.
 */
package com.bravano.vvportal.dict.main.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.bean.RandomWord;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.dict.main.data.dao.DictTimesDao;
import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.dao.RandomWordDao;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeDao;
import com.bravano.vvportal.dict.report.data.DictTimesData;

/**
 * The dictionary's own data: hot and random words, cached times reports and the server clock.
 */
@Database(entities = {HotWord.class, RandomWord.class, DictTimesData.class, ServerTimeOffset.class}, version = 1, exportSchema = false)
public abstract class DatabaseDictMain extends RoomDatabase {
    // volatile so that a thread passing the unsynchronised null check sees a fully built database,
    // not a partly constructed one.
    private static volatile DatabaseDictMain instance;

    // Double-checked locking builds the database once. Only the first call's context is used,
    // taken as its application context so no Activity is kept; contexts passed by later calls are
    // ignored.
    public static DatabaseDictMain getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseDictMain.class) {
                if (instance == null) {
                    // No migrations are registered, so raising the schema version without adding
                    // one makes Room fail when it opens an existing file.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    DatabaseDictMain.class, "dict_main.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract HotWordDao hotWordDao();

    public abstract RandomWordDao randomWordDao();

    public abstract DictTimesDao dictTimesDao();

    public abstract ServerTimeDao serverTimeDao();
}
