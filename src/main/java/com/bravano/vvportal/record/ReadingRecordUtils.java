package com.bravano.vvportal.record;

import android.graphics.Color;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The current user's reading records, kept in {@link RecordDatabase}.
 */
public class ReadingRecordUtils {

    /**
     * The current user's latest bookcase records, newest first, at most limit of them; empty
     * without a current user.
     */
    public static List<BookcaseRecord> getRecords(int limit) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return new ArrayList<>();
        }
        return RecordDatabase.getInstance(BaseApplication.instance).bookcaseRecordDao()
                .findByUserIdWithLimit(user.id, limit);
    }

    /** 1 when a classroom of the list is not stored yet (the list should be saved), else 0. */
    public static int getSaveState(List<ClassroomBook2> classrooms) {
        ClassroomDataDao dao = ClassroomDatabase.getInstance(BaseApplication.instance).classroomDataDao();
        for (ClassroomBook2 classroom : classrooms) {
            // Each check is a separate query. The loop stops at the first missing classroom.
            if (dao.findById(classroom.groupId) == null) {
                return 1;
            }
        }
        return 0;
    }

    /** Stores the classrooms (a stored classroom of the same group is replaced). */
    public static void saveClassrooms(List<ClassroomBook2> classrooms) {
        ClassroomDatabase.getInstance(BaseApplication.instance).classroomDataDao().insertAll(classrooms);
    }

    /**
     * How much of a classroom's course the current user finished, in percent: the finished share
     * of the lessons the user has records of (0 without records or without a current user).
     */
    public static float getFinishRate(int groupId, int bookId) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return 0f;
        }
        List<MaterialRecord> records = RecordDatabase.getInstance(BaseApplication.instance).materialRecordDao()
                .query(user.id, Collections.singletonList(bookId));
        // Without records there is nothing to divide by.
        if (records.isEmpty()) {
            return 0f;
        }
        int finished = 0;
        for (MaterialRecord record : records) {
            if (record.finishStatus == 1) finished++;
        }
        // For example, 3 finished of 4 records gives 75.0.
        return finished * 100f / records.size();
    }

    /** Shows a course's progress: not started, the percent studied, or finished. */
    public static void setFinishStatus(TextView view, int finishRate) {
        // Below 1 reads as not started and 100 or more as finished, so only 1 to 99 show a number.
        if (finishRate <= 0) {
            view.setText(R.string.classroom_not_started);
        } else if (finishRate >= 100) {
            view.setText(R.string.classroom_finished);
        } else {
            view.setText(view.getContext().getString(R.string.classroom_finish_rate, finishRate));
        }
    }

    /** A course's progress as a fraction of 1 (0.42: 42 percent studied). */
    public static void showProgress(double progress, TextView view) {
        // Rounds to the nearest percent: 0.004 gives 0 (not started) and 0.995 gives 100
        // (finished).
        setFinishStatus(view, (int) Math.round(progress * 100));
    }

    /** A lesson's name in a course menu: grey once the lesson is finished, dark before. */
    public static void setNameStyle(TextView view, int progress) {
        // Any value of 100 or more counts as finished.
        view.setTextColor(progress >= 100 ? Color.parseColor("#999999") : Color.parseColor("#333333"));
    }

    /** Deletes every reading record of the current user. */
    public static void clearRecords() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
            // Only bookcase records are deleted here; lesson and last-place records stay.
            RecordDatabase.getInstance(BaseApplication.instance).bookcaseRecordDao().deleteByUserId(user.id);
        }
    }

    /** Deletes the current user's reading record of the book. */
    public static void deleteRecord(BookItem bookItem) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
            // The key includes the company id, so the same book id under another company stays.
            RecordDatabase.getInstance(BaseApplication.instance).bookcaseRecordDao()
                    .deleteByKey(user.id, bookItem.id, bookItem.companyId);
        }
    }

    /**
     * How many lessons of the book the current user has a record of; 0 without a current user.
     */
    public static int getReadRecord(BookItem bookItem) {
        return getReadCount(bookItem.id);
    }

    /** How many lessons of the book the current user has a record of; 0 without a current user. */
    public static int getReadCount(int bookId) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return 0;
        }
        // Counts stored lesson records, finished or not.
        return RecordDatabase.getInstance(BaseApplication.instance).materialRecordDao()
                .query(user.id, Collections.singletonList(bookId)).size();
    }

    /** The current user's last studied place in a book of a classroom (group), or null. */
    public static PreviousMaterialRecord getGroupRecord(int groupId, int bookId) {
        return getSyncRecord(bookId);
    }

    /** The current user's last studied place in the book, or null (also without a current user). */
    public static PreviousMaterialRecord getSyncRecord(int bookId) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return null;
        }
        return RecordDatabase.getInstance(BaseApplication.instance).previousMaterialRecordDao().find(user.id, bookId);
    }
}
