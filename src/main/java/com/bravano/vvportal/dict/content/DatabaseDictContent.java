/*
 * Opens the bundled dictionary file as a Room database once per process and hands out its three
 * DAOs. getInstance builds the database on first use; the absolute path of
 * CacheFileUtils.getDictFile() is given as the database name, so the file at that path is what
 * gets opened and validated.
 */
package com.bravano.vvportal.dict.content;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.dict.content.bean.ContentWord;
import com.bravano.vvportal.dict.content.bean.DictVersion;
import com.bravano.vvportal.dict.content.bean.InterpretEntry;
import com.bravano.vvportal.dict.content.dao.ContentDao;
import com.bravano.vvportal.dict.content.dao.InterpretDao;
import com.bravano.vvportal.dict.content.dao.VersionDao;
import com.bravano.vvportal.util.CacheFileUtils;

/**
 * The bundled dictionary: the index file that DictDataManager unpacks (CacheFileUtils.getDictFile)
 * opened as it is, with its words, its version and its entries.
 */
@Database(entities = {ContentWord.class, DictVersion.class, InterpretEntry.class}, version = 1, exportSchema = false)
public abstract class DatabaseDictContent extends RoomDatabase {
    // Volatile so that a thread reading it outside the lock sees a fully built database, never a
    // half-constructed one.
    private static volatile DatabaseDictContent instance;

    public static DatabaseDictContent getInstance(Context context) {
        // Double-checked locking: the first check skips the lock once the database exists, and the
        // second check stops two threads that raced past the first from each building one.
        if (instance == null) {
            synchronized (DatabaseDictContent.class) {
                if (instance == null) {
                    // The application context is used so the database does not keep a caller's
                    // Activity alive. No callbacks, migrations or main-thread queries are added to
                    // this builder.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    DatabaseDictContent.class, CacheFileUtils.getDictFile().getAbsolutePath())
                            .build();
                }
            }
        }
        return instance;
    }

    // Each DAO getter returns the same instance on every call, created on first request by the
    // Room implementation.
    public abstract ContentDao contentDao();

    public abstract VersionDao versionDao();

    public abstract InterpretDao interpretDao();
}
