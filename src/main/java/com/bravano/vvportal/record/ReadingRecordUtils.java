package com.bravano.vvportal.record;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.UserInfo;

import java.util.Collections;
import java.util.List;

/**
 * The current user's reading records (RecordDatabase) as the book lists show them: the place last
 * studied in a book and how many of its lessons have a record.
 */
public final class ReadingRecordUtils {

    private ReadingRecordUtils() {
    }

    private static int currentUserId() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        return user != null ? user.id : 0;
    }

    private static RecordDatabase database() {
        return RecordDatabase.getInstance(BaseApplication.instance);
    }

    /** The user's last studied place in a book of a classroom (group), or null. */
    public static PreviousMaterialRecord getGroupRecord(int groupId, int bookId) {
        return getSyncRecord(bookId);
    }

    /** How many lessons of the book the user has a record of. */
    public static int getReadCount(int bookId) {
        List<MaterialRecord> records = database().materialRecordDao().query(currentUserId(), Collections.singletonList(bookId));
        return records == null ? 0 : records.size();
    }

    /** The index of the material the user last studied in the book, -1 without a record. */
    public static int createReadRecord(BookItem book) {
        PreviousMaterialRecord record = getSyncRecord(book.id);
        return record != null ? record.materialIndex : -1;
    }

    /** The user's last studied place in the book, or null. */
    public static PreviousMaterialRecord getSyncRecord(int bookId) {
        return database().previousMaterialRecordDao().find(currentUserId(), bookId);
    }
}
