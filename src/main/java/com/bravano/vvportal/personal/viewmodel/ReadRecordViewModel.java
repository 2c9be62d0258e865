/*
 * Supplies the reading-record list to ReadRecordFragment and forwards delete and clear requests to
 * ReadingRecordUtils. Loading runs queryRecords on RxJava's io scheduler and posts the recent-book
 * list to records. Deletes and clears run on BaseApplication's recordExecutor, another thread, so
 * the shown code sets no order between a write and a load that follows it.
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
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.record.ReadingRecordUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReadRecordViewModel extends BaseViewModel {
    androidx.lifecycle.MutableLiveData<List<BookItem>> records = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Opens the DatabaseManager and CourseDbHolder connections and closes both in finally; an
     * exception is logged and nothing is posted, so observers keep the last list.
     */
    private void queryRecords(CompletableEmitter emitter) {
        DbConnection connect = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection dbManager = CourseDbHolder.getInstance().openDatabase();
        try {
            int memberId = BaseApplication.instance.getCurrentUser().id;
            ArrayList<String> idList = BookDao.getInstance().getIdentifierList(connect);
            // A limit of -1 means no limit (SQLite LIMIT -1), so the books of all records are listed.
            ArrayList<BookItem> books = BookShelfManager.getInstance().queryRecentBooks(connect, dbManager, idList, -1);
            records.postValue(books);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    public void syncRecords() {
        // Queues ReadingRecordUtils.clearRecords on recordExecutor and returns at once; records is
        // not updated here.
        BaseApplication.instance.recordExecutor.execute(ReadingRecordUtils::clearRecords);
    }

    public void loadRecords() {
        Completable completable = Completable.create(this::queryRecords);
        // The subscription is added to the inherited disposables container, so disposing that
        // container stops it; the empty error handler receives nothing from queryRecords, which
        // catches and logs its own errors.
        disposables.add(completable.subscribeOn(Schedulers.io()).subscribe(() -> {

        }, throwable -> {

        }));
    }

    public androidx.lifecycle.MutableLiveData<List<BookItem>> getRecords() {
        return records;
    }


    public void deleteRecord(BookItem bookItem) {
        // Queued on recordExecutor and not reflected in records; the fragment removes the row from
        // its adapter itself.
        BaseApplication.instance.recordExecutor.execute(() -> {
            ReadingRecordUtils.deleteRecord(bookItem);
        });
    }
}
