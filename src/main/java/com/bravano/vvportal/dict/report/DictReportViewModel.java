/*
 * Supplies report data for one user and placard as LiveData, first from the local database and
 * then from the server when the network is available. requestReport moves the work to the app
 * executor, which posts the stored row for the current half of the day at once. A server reply is
 * then parsed, inserted and the stored row is posted again. Observers can therefore get two
 * values, the second only when the reply held reports.
 */
package com.bravano.vvportal.dict.report;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.report.data.DictTimesData;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class DictReportViewModel extends BaseViewModel {

    /**
     * It is set only by loadLocalReport, always through postValue from a background thread.
     */
    private MutableLiveData<DictTimesData> reportData = new MutableLiveData<>();

    private void loadLocalReport() {
        // period key: 0 from 13:00 on, 1 before
        DictTimesData localData = DatabaseDictMain.getInstance(BaseApplication.instance).dictTimesDao().getByPeriod(Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY) > 12 ? 0 : 1);
        reportData.postValue(localData);
    }

    /**
     * The local load runs before the network check, so stored data is published even when offline
     * or when the request fails.
     */
    private void fetchReport(String userId, String placardId) {
        try {
            loadLocalReport();
            if (ApiRequests.isNetworkAvailable()) {
                // the answer comes on the main thread: it is parsed and stored (with blocking requests) in the background
                ApiRequests.fetchSeriesInfo(userId, placardId)
                        .observeOn(Schedulers.io())
                        .subscribe((ret, throwable) -> {
                            try {
                                handleReportResponse(userId, placardId, ret, throwable);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            }
                        });
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            AppLogger.logError(e);
        }
    }

    /**
     * A missing or empty parse result leaves the stored rows alone and posts nothing new. The
     * result and the error are checked separately, and an error is only logged.
     */
    private void handleReportResponse(String userId, String placardId, Pair ret, Throwable throwable) throws IOException, JSONException {
        if (ret != null) {
            List<DictTimesData> dictReports = ResponseParser.parseDictReports(ret, userId, placardId);
            if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(dictReports)) {
                DatabaseDictMain.getInstance(BaseApplication.instance).dictTimesDao().insertAll(dictReports);
                loadLocalReport();
            }
        }
        if (throwable != null) {
            AppLogger.logError(throwable);
        }
    }

    public MutableLiveData<DictTimesData> getReportData() {
        return reportData;
    }

    @SuppressLint("CheckResult")
    public void requestReport(String userId, String placardId) {
        // Runs on the app executor because the database reads block, which is why postValue
        // is used to publish.
        BaseApplication.instance.executor.execute(() -> {
            fetchReport(userId, placardId);
        });
    }
}
