/*
 * Fetches page pageId on an io thread and parses the answer with both the main and the course
 * database open. It then posts the resulting channel list to channels for the page to observe.
 */
package com.bravano.vvportal.training;

import android.util.SparseIntArray;

import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * An organisation's main page: its channels, asked of the server as a page's data and parsed (and
 * stored) by ResponseParser.parseChannelPage; the row sizes the list measured survive the view.
 */
public class PageViewModel extends BaseViewModel {
    private final MutableLiveData<List<CategoryChannel>> channels = new MutableLiveData<>();
    private final SparseIntArray positionMap = new SparseIntArray();

    public MutableLiveData<List<CategoryChannel>> getChannels() {
        return channels;
    }

    public SparseIntArray getPositionMap() {
        return positionMap;
    }

    /** The page pageId, requested with sourceType as the page data's si_token_v; failures are logged. */
    public void loadPage(int userId, int pageType, int sourceType, int pageId, String pageTitle) {
        try {
            // The subscription is added to the view model's disposables; -1 and "" are the fixed
            // remaining request arguments.
            disposables.add(ApiRequests.getPageDataObservable(String.valueOf(pageId), sourceType, -1, "")
                    .subscribeOn(Schedulers.io())
                    .subscribe(pair -> {
                        // Both connections are opened before parsing because parseChannelPage is
                        // handed both of them.
                        DbConnection db = DatabaseManager.getInstance().openDatabase();
                        CourseDbConnection cdb = CourseDbHolder.getInstance().openDatabase();
                        try {
                            // postValue rather than setValue, since this runs off the main thread;
                            // only the second part of the parse result, the channel list, is kept.
                            channels.postValue(ResponseParser.parseChannelPage(db, cdb, pair.first, -1, 0, pageId, 0, "", -1).second);
                        } finally {
                            // Closing in finally releases both connections even when parsing
                            // throws; that error then reaches the subscribe error handler.
                            DatabaseManager.getInstance().closeDatabase();
                            CourseDbHolder.getInstance().closeDatabase();
                        }
                    }, AppLogger::logError));
        } catch (Exception e) {
            // Catches only failures while building or subscribing; errors during the request go to
            // AppLogger::logError instead.
            AppLogger.logError(e);
        }
    }
}
