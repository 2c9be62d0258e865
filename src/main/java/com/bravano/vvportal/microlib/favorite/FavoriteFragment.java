/*
 * Shows the user's collected cards as text rows, each with the time it was added. onCreateView
 * builds the view through the inherited page, sets the title and adapter, and then starts the list
 * request. The request runs on an IO thread, ResponseParser turns the response into chapters, and
 * showFavorites receives them on the main thread. Any error, whether thrown while the request is
 * built or delivered by the stream, is logged and shown as the network error text. The
 * subscription sits in a CompositeDisposable that onDestroyView clears.
 */
package com.bravano.vvportal.microlib.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.personal.PersonalPage;
import com.bravano.vvportal.personal.TextRowAdapter;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The user's favourites (collected cards) as the server lists them, with the time each was added. */
public class FavoriteFragment extends PersonalPage {

    /**
     * Holds the pending list request so that onDestroyView can dispose it and the result never
     * reaches a view that is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextRowAdapter adapter;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.sts_15047);
        adapter = new TextRowAdapter();
        rv.setAdapter(adapter);
        // This catch handles exceptions thrown while the request is being built, before the
        // stream's own error callback exists.
        try {
            disposables.add(ApiRequests.getCardCollectList(0)
                    .subscribeOn(Schedulers.io())
                    .map(pair -> ResponseParser.parseCollects(pair, 0))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showFavorites, e -> {
                        AppLogger.logError(e);
                        showEmpty(getString(R.string.network_err));
                    }));
        } catch (Exception e) {
            AppLogger.logError(e);
            showEmpty(getString(R.string.network_err));
        }
        return v;
    }

    private void showFavorites(List<CourseChapter> favorites) {
        // The pattern comes from a string resource, so the date layout follows the app's
        // localisation.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.sdf_buy_time), Locale.getDefault());
        List<String> rows = new ArrayList<>();
        for (CourseChapter c : favorites) {
            // addTime is in seconds and the formatter takes milliseconds, so 1600000000 becomes
            // 1600000000000. The L suffix keeps the product in long arithmetic.
            rows.add(getString(R.string.favorite_row, c.itemId, format.format(c.addTime * 1000L)));
        }
        adapter.setRows(rows);
        showEmpty(rows.isEmpty() ? getString(R.string.no_data) : null);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down the view, so a late response cannot call
        // showFavorites afterwards.
        disposables.clear();
        super.onDestroyView();
    }
}
