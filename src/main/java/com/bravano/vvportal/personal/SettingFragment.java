/*
 * The settings page of the "Me" page, built from its own layout rather than from `PersonalPage`.
 * Each settings button forwards its tap to the `SettingCallback`, if one is set. The return button
 * goes to `PersonalCallback.onChildBack()` when that callback also implements `PersonalCallback`,
 * and otherwise closes the fragment. A receiver registered in `onCreate` and unregistered in
 * `onDestroy` listens for both logout result actions and reports either one as `onLogoutFinished`.
 * The cache size can arrive before the view exists, so it is stored and applied when the view is
 * built.
 */
package com.bravano.vvportal.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.callback.PersonalCallback;
import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;

/**
 * Settings of the "Me" page: about, account and safety, agreement, privacy, clear cache (with the
 * cache size the "Me" page sets) and logout. Each row is handed to the {@link SettingCallback};
 * the logout result broadcast ends the logout.
 */
public class SettingFragment extends BaseFragment2 {

    /**
     * The actions this page hands to its host; every button checks for a null callback before
     * calling.
     */
    public interface SettingCallback {
        void onAboutUsClick();

        void onAccountSafeClick();

        void onAgreementClick();

        void onPrivacyClick();

        void onClearCacheClick();

        void onLogoutClick();

        void onLogoutFinished();
    }

    private SettingCallback callback;
    private RetryCallback retryCallback;
    private PersonalCallback personalCallback;
    private TextView tvCacheSize;
    private String cacheSize;
    /**
     * Success and failure broadcasts reach the same handler, and the intent is not read, so
     * `onLogoutFinished` is called the same way for both outcomes.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) callback.onLogoutFinished();
        }
    };

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * When the same object also implements `PersonalCallback`, it handles the return button too.
     * Otherwise `personalCallback` keeps any value it already had.
     */
    public void setCallback(SettingCallback callback) {
        this.callback = callback;
        if (callback instanceof PersonalCallback) personalCallback = (PersonalCallback) callback;
    }

    public void setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    /**
     * Safe to call before the view exists: the value is kept in `cacheSize` and shown by
     * `onCreateView`.
     */
    public void setCacheSize(String size) {
        cacheSize = size;
        if (tvCacheSize != null) tvCacheSize.setText(size);
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("setting_logout_success");
        filter.addAction("setting_logout_fail");
        // Registered in `onCreate` rather than `onCreateView`, so logout results still arrive
        // while the view is torn down. The `unregisterReceiver` call in `onDestroy` is its
        // matching pair.
        BroadcastHelper.registerReceiver(logoutReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        PopupFragmentTitle pft = v.findViewById(R.id.pft_setting);
        pft.setTitle(R.string.setting);
        // The return button goes back through the "Me" page when it is known, and otherwise closes
        // this fragment itself.
        pft.setPTFReturnCallback(() -> {
            if (personalCallback != null) personalCallback.onChildBack();
            else closeFragment();
        });
        tvCacheSize = v.findViewById(R.id.tv_setting_cache_size);
        // Applies a size set before the view existed; until one is set, `cacheSize` is null and
        // the text is empty.
        tvCacheSize.setText(cacheSize);
        v.findViewById(R.id.btn_setting_about).setOnClickListener(b -> {
            if (callback != null) callback.onAboutUsClick();
        });
        v.findViewById(R.id.btn_setting_account_safe).setOnClickListener(b -> {
            if (callback != null) callback.onAccountSafeClick();
        });
        v.findViewById(R.id.btn_setting_agreement).setOnClickListener(b -> {
            if (callback != null) callback.onAgreementClick();
        });
        v.findViewById(R.id.btn_setting_privacy).setOnClickListener(b -> {
            if (callback != null) callback.onPrivacyClick();
        });
        v.findViewById(R.id.btn_setting_clear_cache).setOnClickListener(b -> {
            if (callback != null) callback.onClearCacheClick();
        });
        View logout = v.findViewById(R.id.btn_setting_logout);
        logout.setOnClickListener(b -> {
            if (callback != null) callback.onLogoutClick();
        });
        // Consumes every touch so it does not fall through to the page underneath.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in `onCreate`; afterwards no logout result
        // reaches this fragment.
        BroadcastHelper.unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
