/*
 * Static helpers for the queue: choose between two offsets or indexes by a first-load flag, slice
 * a list, and test a book's current value against its target.
 */
package com.bravano.vvportal.download.queue;

import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.util.ComparisonUtils;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import java.util.ArrayList;

public class SyncUtils {
    /**
     * Returns high when first is true and low otherwise; no ordering of the two is checked.
     */
    public static int pickIndex(int low, int high, boolean first) {
        return first ? high : low;
    }

    /**
     * Copies the range from low up to, but not including, high, except that equal bounds return
     * the one element at low; for example (2, 2) gives [2] and (2, 5) gives 2, 3 and 4.
     */
    public static ArrayList<DownloadItem> subList(ArrayList<DownloadItem> list, int low, int high) {
        ArrayList<DownloadItem> rtv = new ArrayList<>();
        if (low == high) rtv.add(list.get(low));
        else {
            for (int a = low; a < high; a++) {
                rtv.add(list.get(a));
            }
        }
        return rtv;
    }

    /**
     * bookData must be non-null.
     */
    public static int selectOffset(boolean first, ResourceItem bookData) {
        return first ? bookData.firstOffset : bookData.offset;
    }

    public static boolean isSyncable(DbConnection dbConn, CourseDbConnection db, DownloadTask param) {
        // The result comes from ComparisonUtils.isMatch on the stored book's current and target
        // values.
        BookItem bookItem = CourseCardRepository.getInstance().queryBook(dbConn, db, param.bookId);
        return ComparisonUtils.isMatch(bookItem.getCurrentValue(), bookItem.targetValue);
    }
}
