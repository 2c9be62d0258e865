/*
 * Shows the app's customer service entries of classification 0. `onCreateView` sends the service
 * info request. On success, `saveAndShow` runs on the database executor: it decrypts the response,
 * saves the list under classification 0 and reads classification 0 back from the database.
 * `showServices` then builds one text row per entry on the UI thread. A failed request or a failed
 * save shows the network error line, and an empty stored list shows the no-data line.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Customer service: the app's service entries (classification 0) as the server lists them. */
public class ServiceFragment extends PersonalPage {

    private TextRowAdapter adapter;

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.sts_15024);
        adapter = new TextRowAdapter();
        rv.setAdapter(adapter);
        try {
            // The three zero arguments go to the request as given; classification 0 is also the
            // one saved and queried below.
            ApiRequests.getServiceInfoAsync(0, 0, 0, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // Decrypting and saving run on the database executor, not inside the network
                    // callback.
                    BaseApplication.instance.dbExecutor.execute(() -> saveAndShow(response, headers));
                }

                @Override
                public void onError(Throwable error) {
                    showServices(null);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            showServices(null);
        }
        return v;
    }

    private void saveAndShow(String response, Map<String, String> headers) {
        // The single connection is closed in `finally`, so a failure in either the save or the
        // query still releases it.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            // The response is decrypted and saved first, and the rows then come from the database
            // query. The page therefore shows what is stored for classification 0 rather than the
            // parsed response itself.
            ResponseParser.saveServiceList(db, ResponseParser.decryptResponse(headers, response), 0);
            showServices(CourseCardRepository.getInstance().queryServices(db, 0));
        } catch (Exception e) {
            AppLogger.logError(e);
            showServices(null);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void showServices(List<ServiceItem> services) {
        // A detached fragment has no activity, so a late result is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (adapter == null) return;
            if (services == null) {
                showEmpty(getString(R.string.network_err));
                return;
            }
            List<String> rows = new ArrayList<>();
            for (ServiceItem s : services) {
                // A row is the title alone when the description is null or empty. Otherwise it is
                // the title and the description on two lines: title "A" with description "B" gives
                // "A\nB".
                rows.add(s.description == null || s.description.isEmpty() ? s.title : s.title + "\n" + s.description);
            }
            adapter.setRows(rows);
            // No services shows the no-data text; any services hide it and show the list.
            showEmpty(rows.isEmpty() ? getString(R.string.no_data) : null);
        });
    }
}
