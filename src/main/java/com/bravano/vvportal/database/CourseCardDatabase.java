/*
 * Keeps one Room database, stored in the file "course_card.db", over seven entity tables and
 * exposes one abstract accessor for each DAO. Room supplies the concrete subclass that implements
 * the accessors. Callers obtain the database through getInstance and then ask it for a DAO.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.course.datasource.local.CardLink;
import com.bravano.vvportal.course.datasource.local.CardResource;
import com.bravano.vvportal.course.datasource.local.CardResourceDao;
import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.course.datasource.local.CourseChapterDao;
import com.bravano.vvportal.course.datasource.local.CourseDetail;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.datasource.local.CourseItemDao;
import com.bravano.vvportal.course.datasource.local.ItemIndexEntry;
import com.bravano.vvportal.course.datasource.local.ItemPositionDao;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.course.datasource.local.LessonStarDao;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao;
import com.bravano.vvportal.course.datasource.local.ResourceDao;

/**
 * The course cards: card resources, their items in the old (CourseItemCard) and new (CourseDetail)
 * format, the items each user collected (CourseChapter), which items a resource holds and which
 * resource a lesson shows, and the stars of lesson exams. One database per process.
 */
@Database(entities = {CardResource.class, CourseItemCard.class, CourseDetail.class, CourseChapter.class,
        ItemIndexEntry.class, CardLink.class, LessonStar.class}, version = 1, exportSchema = false)
public abstract class CourseCardDatabase extends RoomDatabase {
    // Marked volatile so that the unlocked first check in getInstance can only see a fully built
    // database, never a half-constructed one.
    private static volatile CourseCardDatabase instance;

    // Uses double-checked locking. Once the database exists, calls return without taking the lock;
    // the second check inside the lock stops two racing threads from each building a database.
    // Only the application context is kept, so the singleton does not hold the passed Activity or
    // Service, and the context given on any later call is ignored.
    public static CourseCardDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseCardDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    CourseCardDatabase.class, "course_card.db")
                            .build();
                }
            }
        }
        return instance;
    }

    // Each accessor is implemented by the Room subclass, which creates its DAO on first use and
    // returns that same object on every later call.
    public abstract CardResourceDao cardResourceDao();

    public abstract CourseItemDao courseItemDao();

    public abstract ResourceDao resourceDao();

    public abstract ItemPositionDao itemPositionDao();

    public abstract CourseChapterDao chapterDao();

    public abstract RelCourseItemGroupDao relCourseItemGroupDao();

    public abstract RelCourseLessonGroupDao relCourseLessonGroupDao();

    public abstract LessonStarDao lessonStarDao();
}
