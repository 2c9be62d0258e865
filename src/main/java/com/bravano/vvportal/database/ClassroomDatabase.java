package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.classroom.entity.CourseTempleLink;
import com.bravano.vvportal.classroom.match.CourseExpandRecord;
import com.bravano.vvportal.classroom.match.UserResourceInfo;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.ClassroomProgressDao;
import com.bravano.vvportal.database.dao.CourseExpandRecordDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.CourseTemplateLinkDao;
import com.bravano.vvportal.database.dao.PageDb;
import com.bravano.vvportal.database.dao.PageRecordDao;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomEntry;
import com.bravano.vvportal.model.ClassroomPageRecord;
import com.bravano.vvportal.model.ClassroomProgress;

/**
 * The user's classrooms (classroom_data), their books (classroom_book), which classrooms each user
 * has (classroom_entry), the book pages each classroom covers (classroom_page_record), the book a
 * user last matched for a page (classroom_progress), and the course expand templates with their
 * course links (course_expand_template, course_template_link) and when each course's templates
 * were last loaded (course_expand_record). One database per process.
 */
@Database(entities = {ClassroomBook.class, ClassroomBook2.class, UserResourceInfo.class, ClassroomEntry.class,
        ClassroomPageRecord.class, ClassroomProgress.class, CourseTempleLink.class, CourseExpandRecord.class}, version = 1, exportSchema = false)
public abstract class ClassroomDatabase extends RoomDatabase {
    // Volatile, so the double-checked creation publishes a complete database.
    private static volatile ClassroomDatabase instance;

    public static ClassroomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClassroomDatabase.class) {
                if (instance == null) {
                    // Application context and file classroom.db. Any change to the entity list or
                    // version above must also be made by hand in ClassroomDatabase_Impl: its
                    // create, drop, validate, invalidation and clear lists and both hashes.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    ClassroomDatabase.class, "classroom.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract ClassroomBookDao gradeBookDao();

    public abstract ClassroomDataDao classroomDataDao();

    public abstract CourseExpandTemplateDao userResourceDao();

    public abstract PageDb pageDao();

    public abstract PageRecordDao pageRecordDao();

    public abstract ClassroomProgressDao progressDao();

    public abstract CourseTemplateLinkDao courseTemplateLinkDao();

    public abstract CourseExpandRecordDao courseExpandRecordDao();
}
