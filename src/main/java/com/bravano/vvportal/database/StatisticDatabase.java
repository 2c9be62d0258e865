/*
 * Declares the Room database for the api, lesson_click and viewer_study tables, hands out a single
 * lazily built instance, and gives callers the three DAOs through it.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.statistic.i.ApiDao;
import com.bravano.vvportal.statistic.i.ApiRecord;
import com.bravano.vvportal.statistic.i.LessonClick;
import com.bravano.vvportal.statistic.i.LessonClickDao;
import com.bravano.vvportal.statistic.i.ViewerStudy;
import com.bravano.vvportal.statistic.i.ViewerStudyDao;

/**
 * Statistics kept until they are sent: the statistics server's addresses (api), lesson clicks and
 * viewer study records. One database per process.
 */
@Database(entities = {ApiRecord.class, LessonClick.class, ViewerStudy.class}, version = 1, exportSchema = false)
public abstract class StatisticDatabase extends RoomDatabase {
    // Volatile, so a thread that skips the lock still sees a fully built database once another
    // thread has set it.
    private static volatile StatisticDatabase instance;

    public static StatisticDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticDatabase.class) {
                if (instance == null) {
                    // The application context is passed rather than the caller's own, so an
                    // activity handed in is not held by the database; Room's builder finds
                    // StatisticDatabase_Impl in this package by its name.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    StatisticDatabase.class, "statistic.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract ApiDao statisticConfigDao();

    public abstract LessonClickDao lessonClickDao();

    public abstract ViewerStudyDao viewerStudyDao();
}
