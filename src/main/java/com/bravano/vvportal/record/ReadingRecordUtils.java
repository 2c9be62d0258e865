package com.bravano.vvportal.record;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.model.BookItem;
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

    /** Deletes every reading record of the current user. */
    public static void clearRecords() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
            RecordDatabase.getInstance(BaseApplication.instance).bookcaseRecordDao().deleteByUserId(user.id);
        }
    }

    /** Deletes the current user's reading record of the book. */
    public static void deleteRecord(BookItem bookItem) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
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
