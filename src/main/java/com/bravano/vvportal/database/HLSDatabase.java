package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.multimedia.hls.data.HlsFileDao;
import com.bravano.vvportal.multimedia.hls.data.HlsInfo;
import com.bravano.vvportal.multimedia.hls.data.HlsKey;
import com.bravano.vvportal.multimedia.hls.data.HlsKeyDao;
import com.bravano.vvportal.multimedia.hls.data.HlsSegment;

import java.util.HashMap;
import java.util.Map;

/**
 * The playlist and key of one downloaded HLS folder; each folder has its own database file, and
 * the open ones are kept by path until cleanUp() closes them (for example when books are deleted).
 */
@Database(entities = {HlsInfo.class, HlsSegment.class, HlsKey.class}, version = 1, exportSchema = false)
public abstract class HLSDatabase extends RoomDatabase {
    // Keyed by database path. The map is a plain HashMap, so every read and write happens under
    // its own lock.
    private static final Map<String, HLSDatabase> instances = new HashMap<>();

    // The path is also Room's database name, so each folder gets its own file. The application
    // context keeps a cached instance from holding a shorter-lived one.
    public static HLSDatabase getInstance(Context context, String path) {
        synchronized (instances) {
            HLSDatabase instance = instances.get(path);
            if (instance == null) {
                instance = Room.databaseBuilder(context.getApplicationContext(), HLSDatabase.class, path)
                        .build();
                instances.put(path, instance);
            }
            return instance;
        }
    }

    // Databases handed out earlier stay closed; the next getInstance() builds a fresh one for that
    // path.
    public static void cleanUp() {
        synchronized (instances) {
            for (HLSDatabase instance : instances.values()) {
                instance.close();
            }
            instances.clear();
        }
    }

    public abstract HlsFileDao hlsFileDao();

    public abstract HlsKeyDao hlsKeyDao();
}
