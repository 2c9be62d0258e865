/*
 * Lists what the user has bought, after first pulling the purchase records from the server.
 * `onCreateView` requests the consumption records under this page's tag. `syncAndShow` then runs
 * on the database executor: it writes the records into the database for the current user and reads
 * the shelf back. On the UI thread, `showPurchases` turns each shelf item's name into one text row
 * and keeps the items in `shelfItems`. A tap looks up its item there and opens that item's
 * purchase records. A failure shows the network error line, and an empty result shows the no-data
 * line.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import androidx.core.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.dao2.BookShelfManager;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * My purchases: the user's purchase records are synced from the server onto the shelf, then the
 * bought books and series are listed; a row opens the item's purchase records.
 */
public class PersonalPurchaseFragment extends PersonalPage {

    /**
     * The current time keeps tags of different instances apart, so `onDestroy` cancels only this
     * page's request.
     */
    private final String pageTag = "PersonalPurchaseFragment" + System.currentTimeMillis();
    private TextRowAdapter adapter;
    /**
     * Assigned in the same UI-thread runnable just before the rows are set, so any row a user can
     * tap has a matching item here at the same index.
     */
    private List<ShelfItem> shelfItems;

    public static PersonalPurchaseFragment newInstance(boolean showLibAd) {
        Bundle args = new Bundle();
        args.putBoolean("show_lib_ad", showLibAd);
        PersonalPurchaseFragment fragment = new PersonalPurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.sts_15044);
        adapter = new TextRowAdapter();
        adapter.setListener(this::openRecord);
        rv.setAdapter(adapter);
        try {
            ApiRequests.getConsumptionRecord(pageTag, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // The database work goes to the executor rather than running inside the
                    // network callback.
                    BaseApplication.instance.dbExecutor.execute(() -> syncAndShow(response, headers));
                }

                @Override
                public void onError(Throwable error) {
                    showPurchases(null);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            showPurchases(null);
        }
        return v;
    }

    private void syncAndShow(String response, Map<String, String> headers) {
        // Opened before the `try` and closed in `finally` in reverse order, so every path,
        // failures included, closes both.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
        try {
            int userId = BaseApplication.instance.getCurrentUser().id;
            // Syncing comes first so that the shelf query below already sees the newly received
            // purchase records.
            ResponseParser.syncRecords(db, response, userId);
            // The pair holds shelf items and book items; only `page.first` supplies the rows.
            Pair<ArrayList<ShelfItem>, ArrayList<BookItem>> page = BookShelfManager.getInstance().queryShelfPage(db, courseDb, userId);
            showPurchases(page.first);
        } catch (Exception e) {
            AppLogger.logError(e);
            showPurchases(null);
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void showPurchases(List<ShelfItem> items) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // The adapter is checked on the UI thread because the runnable runs after the
            // background work.
            if (adapter == null) return;
            if (items == null) {
                showEmpty(getString(R.string.network_err));
                return;
            }
            shelfItems = items;
            List<String> rows = new ArrayList<>();
            for (ShelfItem item : items) {
                // Row i shows the name of `shelfItems.get(i)`; `openRecord` relies on this
                // one-to-one order.
                rows.add(item.content.name);
            }
            adapter.setRows(rows);
            // An empty result shows the no-data text in place of the list. A non-empty result
            // hides that text and shows the list.
            showEmpty(rows.isEmpty() ? getString(R.string.no_data) : null);
        });
    }

    /** A bought item's row opens its purchase records. */
    private void openRecord(int position) {
        // `position` is the adapter position of the tapped row, which is the same index in
        // `shelfItems`.
        ShelfItem item = shelfItems.get(position);
        // The hosting activity is cast to `HostActivity` to get the container the record page is
        // placed in. The call also passes the current user's id, the item's type and content id,
        // and the app's company id.
        FragmentUtil.showPurchaseRecord(getParentFragmentManager(), "FRAG_PURCHASE_RECORD",
                BaseApplication.instance.getCurrentUser().id, item.type, item.content.id,
                BaseApplication.instance.appInfo.companyId, ((HostActivity) getActivity()).getContainerId());
    }

    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequests(pageTag);
        super.onDestroy();
    }
}
