/*
 * Gives the app one shared Room database in the file ppt_data.db for pen settings and per-page
 * drawings, and exposes the two DAOs for them.
 */
package com.bravano.vvportal.course.datasource.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {PPTPaint.class, StrokePageData.class}, version = 1, exportSchema = false)
public abstract class PPTDatabase extends RoomDatabase {
    private static volatile PPTDatabase instance;

    public static PPTDatabase getInstance(Context context) {
        // With the volatile field, later calls skip the lock; the second check stops two racing
        // threads from each building a database.
        if (instance == null) {
            synchronized (PPTDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    // Passes the application context, so the database keeps no reference to the caller's context.
    private static PPTDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(),
                        PPTDatabase.class, "ppt_data.db")
                .build();
    }

    public abstract PaintDao paintDao();

    public abstract PageDrawingDao pageDrawingDao();
}
