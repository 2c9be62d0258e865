/*
 * Loads, deletes and clears the current member's shelf items on BaseApplication's dbExecutor. Each
 * task opens one connection from DatabaseManager and one from CourseDbHolder, logs any exception
 * and closes both in finally, so an opened pair is closed even on failure. Loading merges the
 * book-shelf and series-shelf queries for BookDao's identifier list and posts the result, newest
 * first, to records, which callers observe through getRecords.
 */
package com.bravano.vvportal.personal.viewmodel;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.ShelfItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteMarkViewModel extends BaseViewModel {
    /**
     * Package-visible, and getRecords returns it as is, so holders can also set values; it stays
     * unset until the first successful load.
     */
    androidx.lifecycle.MutableLiveData<List<ShelfItem>> records = new androidx.lifecycle.MutableLiveData<>();

    private void queryRecords() {
        DbConnection connect = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection dbManager = CourseDbHolder.getInstance().openDatabase();
        try {
            // If getCurrentUser() returns null, this throws a NullPointerException, which the
            // catch logs, and nothing is posted.
            int memberId = BaseApplication.instance.getCurrentUser().id;
            ArrayList<ShelfItem> checkList = new ArrayList<>();
            ArrayList<String> idList = BookDao.getInstance().getIdentifierList(connect);
            ArrayList<ShelfItem> items = BookShelfManager.getInstance().queryBookShelf(connect, dbManager, idList);
            ArrayList<ShelfItem> seriesItems = BookShelfManager.getInstance().querySeriesShelf(connect, dbManager, idList, memberId);
            if (!items.isEmpty()) {
                checkList.addAll(items);
            }
            if (!seriesItems.isEmpty()) {
                checkList.addAll(seriesItems);
            }
            // newest first
            Collections.sort(checkList, (shelfItem, t1) -> Long.compare(t1.time, shelfItem.time));
            // postValue is used, because this runs on dbExecutor and not on the main thread.
            records.postValue(checkList);
        } catch (Exception e) {
            // A failed load posts nothing, so observers keep the last list.
            AppLogger.logError(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    public void clearAllRecords() {
        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection connect = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection dbManager = CourseDbHolder.getInstance().openDatabase();
            try {
                int memberId = BaseApplication.instance.getCurrentUser().id;
                // Deletes by member id alone. records is not updated, so a page showing the list
                // must clear or reload it itself.
                BookShelfManager.getInstance().deleteByMember(connect, memberId);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    public void loadRecords() {
        BaseApplication.instance.dbExecutor.execute(this::queryRecords);
    }

    public androidx.lifecycle.MutableLiveData<List<ShelfItem>> getRecords() {
        return records;
    }


    public void deleteRecord(ShelfItem shelfItem) {
        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection connect = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection dbManager = CourseDbHolder.getInstance().openDatabase();
            try {
                int memberId = BaseApplication.instance.getCurrentUser().id;
                // Passes the member id, shelfItem.content.id and shelfItem.type; like
                // clearAllRecords, it leaves records unchanged.
                BookShelfManager.getInstance().deleteItem(connect, memberId, shelfItem.content.id, shelfItem.type);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }
}
