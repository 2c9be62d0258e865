/*
 * Shows the current user's promotion account as four text rows. `loadAccount` sends the rebate
 * record request. On success, `saveAndShow` runs on the database executor: it parses and stores
 * the account, then reads it back for the current user. `showAccount` then formats the balance,
 * total rebate, total cashed and this month's rebate into rows on the UI thread. A failed request,
 * a failed save or no stored account all show the network error line.
 */
package com.bravano.vvportal.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.personal.PersonalPage;
import com.bravano.vvportal.personal.TextRowAdapter;
import com.bravano.vvportal.promo.bean.PromoAccount;
import com.bravano.vvportal.promo.dao.PromoAccountDao;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.Arrays;
import java.util.Map;

/** The promoter's account: balance, total rebate, total cashed and this month's rebate. */
public class PromoFragment extends PersonalPage {

    private TextRowAdapter adapter;

    public static PromoFragment newInstance() {
        return new PromoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.sts_15049);
        adapter = new TextRowAdapter();
        rv.setAdapter(adapter);
        loadAccount();
        return v;
    }

    private void loadAccount() {
        try {
            ApiRequests.getRebateRecord(new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // Parsing and saving run on the database executor, not inside the network
                    // callback.
                    BaseApplication.instance.dbExecutor.execute(() -> saveAndShow(response, headers));
                }

                @Override
                public void onError(Throwable error) {
                    showAccount(null);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            showAccount(null);
        }
    }

    private void saveAndShow(String response, Map<String, String> headers) {
        // The connection is closed in `finally`, so a failed parse or query still releases it.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        try {
            // The raw response and its headers are handed over together. The values shown come
            // from the stored row that the query below reads for the current user.
            ResponseParser.parsePromoAccount(db, response, headers);
            showAccount(PromoAccountDao.getInstance().query(db, BaseApplication.instance.getCurrentUser().id));
        } catch (Exception e) {
            AppLogger.logError(e);
            showAccount(null);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A null account (none stored, or the request failed) shows the network error line. */
    private void showAccount(PromoAccount account) {
        // A detached fragment has no activity, so a late result is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (adapter == null) return;
            if (account == null) {
                showEmpty(getString(R.string.network_err));
                return;
            }
            // The error text is hidden and the list shown before the rows are set.
            showEmpty(null);
            // There are always exactly four rows in this fixed order. Each one formats a double
            // from the account into its string resource through the `getString` format arguments.
            adapter.setRows(Arrays.asList(
                    getString(R.string.promo_remainder, account.remainder),
                    getString(R.string.promo_rebate_total, account.rebateTotal),
                    getString(R.string.promo_cash_total, account.cashTotal),
                    getString(R.string.promo_month_rebate, account.monthRebate)));
        });
    }
}
