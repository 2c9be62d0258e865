/*
 * Lists the coin recharge tiers and starts a tier's payment. onCreateView sets up the list,
 * registers on EventBus, and requests the tiers. Failures post a CoinListEvent, and the
 * main-thread handler onCoinList turns the event into text rows, keeping the tiers so that a tap
 * on row n opens the payment for tiers[n].
 */
package com.bravano.vvportal.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.DialogUtil;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.personal.PersonalPage;
import com.bravano.vvportal.personal.TextRowAdapter;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Recharge: the coin amounts the server offers (its coin list, CoinListEvent). */
public class RechargeFragment extends PersonalPage {

    private TextRowAdapter adapter;
    /**
     * Set in onCoinList in the same order as the adapter's rows, so a row position indexes its
     * tier directly.
     */
    private List<CoinTier> tiers;

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(getString(R.string.s00711, BaseApplication.instance.appInfo.coinName));
        adapter = new TextRowAdapter();
        adapter.setListener(position -> showPayment(tiers.get(position)));
        rv.setAdapter(adapter);
        // Registering before the request makes sure a CoinListEvent posted from another thread is
        // not missed.
        EventBus.getDefault().register(this);
        try {
            ApiRequests.getRechargeCoin(new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // Decrypting and parsing run on the app's executor, off the main thread. Only
                    // a failure posts an event from here.
                    BaseApplication.instance.executor.execute(() -> {
                        try {
                            ResponseParser.parseCoinList(ResponseParser.decryptResponse(headers, response));
                        } catch (Exception e) {
                            AppLogger.logError(e);
                            EventBus.getDefault().post(new CoinListEvent(false, null));
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    EventBus.getDefault().post(new CoinListEvent(false, null));
                }
            });
        } catch (Exception e) {
            // A request that throws before it is sent goes straight to the error view, since
            // neither callback will run.
            AppLogger.logError(e);
            showEmpty(getString(R.string.network_err));
        }
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinList(CoinListEvent event) {
        // Both a failure and a missing tier list show the network error, and the previous rows
        // stay as they were.
        if (!event.success || event.tiers == null) {
            showEmpty(getString(R.string.network_err));
            return;
        }
        tiers = event.tiers;
        List<String> rows = new ArrayList<>();
        for (CoinTier tier : event.tiers) {
            // A tier with value "60" and the coin name "coins" gives the row "60 coins".
            rows.add(tier.value + " " + BaseApplication.instance.appInfo.coinName);
        }
        adapter.setRows(rows);
        // An empty list shows no_data; otherwise null is passed.
        showEmpty(rows.isEmpty() ? getString(R.string.no_data) : null);
    }

    /**
     * A tier's payment: the payment dialog at the tier's price; the way of paying chosen there asks
     * the server for the tier's recharge order (PayHelper.requestOrderInfo), under the pay progress.
     */
    private void showPayment(CoinTier tier) {
        String name = tier.value + " " + BaseApplication.instance.appInfo.coinName;
        // The tier's value is parsed as the amount, so a value that is not a number throws
        // NumberFormatException here.
        AccessInfo goods = new AccessInfo(0, 0, 99, 0, 0, 0L, 0L, 1, 0L, 0L, 0, Double.parseDouble(tier.value));
        goods.charge = 1;
        // The price is the amount in hundredths, rounded. 6.0 gives 600, and rounding keeps 0.29
        // at 29, where a plain cast of 28.999999999999996 would give 28.
        int price = (int) Math.round(goods.amount * 100);
        DialogUtil.showPaymentDialog(getParentFragmentManager(), price, 0, 0, null, 99, tier.id, name, null, payType -> {
            PayHelper.showPayProgress(getParentFragmentManager());
            PayHelper.requestOrderInfo(BaseApplication.instance.getCurrentUser().id, new RechargeInfo(tier.id, name));
        }, goods, null, null, null, 0, false, false, null);
    }

    @Override
    public void onDestroyView() {
        // Unregistering pairs with the register in onCreateView, so events stop reaching a
        // fragment without a view, and a recreated view can register again without EventBus
        // throwing that it is already registered.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
