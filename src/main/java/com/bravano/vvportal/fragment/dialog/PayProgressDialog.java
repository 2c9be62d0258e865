/*
 * Dismisses the paying spinner as soon as a payment result arrives. It listens only while started:
 * onStart registers a broadcast receiver for three payment actions and subscribes to the event
 * bus, and onStop undoes both in reverse order. Any matching broadcast or either event leads to
 * dismissAllowingStateLoss.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.pay.HideProgressEvent;
import com.bravano.vvportal.pay.OrderReadyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The progress spinner shown while a payment is being processed. It closes when PayHelper reports
 * how the order went: its broadcasts (no order, an order to pay, paid), HideProgressEvent, or a
 * recharge order's OrderReadyEvent.
 */
public class PayProgressDialog extends CommonProgressDialog {

    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is not checked, so each of the filter's three actions ends the wait the
            // same way. dismissAllowingStateLoss avoids an exception when the result arrives after
            // the host has saved its state.
            dismissAllowingStateLoss();
        }
    };

    public static PayProgressDialog newInstance() {
        PayProgressDialog dialog = new PayProgressDialog();
        // This repeats the parent's setCancelable(false) because the parent's newInstance builds a
        // CommonProgressDialog, not this subclass.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected int messageRes() {
        return R.string.progress_paying;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("PAY_BC_GET_ORDER_INFO_FAIL");
        filter.addAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        filter.addAction("PAY_BC_PAY_SUCCESS");
        BroadcastHelper.registerReceiver(payReceiver, filter);
        // Registering here pairs with unregistering in onStop. A result sent while the dialog is
        // stopped does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(payReceiver);
        super.onStop();
    }

    /**
     * ThreadMode.MAIN runs the dismissal on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideProgress(HideProgressEvent event) {
        dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderReady(OrderReadyEvent event) {
        dismissAllowingStateLoss();
    }
}
