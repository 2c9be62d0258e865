/*
 * Shows the current user's avatar, nickname, account and mobile, read from BaseApplication when
 * the view is created or refreshUserInfo is called. A receiver registered for the whole fragment
 * lifetime forwards each "edit_info_success" broadcast to the callback. The return button goes
 * through the callback when it is also a PersonalCallback, and otherwise closes the fragment
 * itself.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.callback.PersonalCallback;
import com.bravano.vvportal.callback.RetryCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.model.UserInfo;

/**
 * The user's information (avatar, nickname, account, mobile). When an edit of it succeeds (the
 * "edit_info_success" broadcast of the edit worker) the "Me" page is told through the
 * {@link EditInfoCallback}.
 */
public class EditInfoFragment extends BaseFragment2 {

    public interface EditInfoCallback {
        void onAvatarChanged();

        void onHeaderChanged();

        void onUserInfoChanged();
    }

    private EditInfoCallback callback;
    private RetryCallback retryCallback;
    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvAccount;
    private TextView tvMobile;
    /**
     * It only forwards to the callback; the shown fields change only when refreshUserInfo is
     * called.
     */
    private final BroadcastReceiver editReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) callback.onUserInfoChanged();
        }
    };

    public static EditInfoFragment newInstance() {
        return new EditInfoFragment();
    }

    public void setCallback(EditInfoCallback callback) {
        this.callback = callback;
    }

    public void setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so broadcasts are heard even while the
        // view is gone.
        BroadcastHelper.registerReceiver(editReceiver, new IntentFilter("edit_info_success"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_info, container, false);
        PopupFragmentTitle pft = v.findViewById(R.id.pft_edit_info);
        pft.setTitle(R.string.edit_info);
        // A host that handles its own child pages takes the back step; any other callback, or
        // none, leaves the fragment to close itself.
        pft.setPTFReturnCallback(() -> {
            if (callback instanceof PersonalCallback) ((PersonalCallback) callback).onChildBack();
            else closeFragment();
        });
        ivAvatar = v.findViewById(R.id.iv_edit_info_avatar);
        tvNickname = v.findViewById(R.id.tv_edit_info_nickname);
        tvAccount = v.findViewById(R.id.tv_edit_info_account);
        tvMobile = v.findViewById(R.id.tv_edit_info_mobile);
        refreshUserInfo();
        // Consumes all touches so they do not reach views behind this page.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    /** Shows the current user's information again. */
    public void refreshUserInfo() {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // Does nothing before the views exist or when no user is signed in.
        if (user == null || tvNickname == null) return;
        user.loadAvatar(this, ivAvatar);
        // A null nickname, account or mobile is shown as an empty value in its label.
        tvNickname.setText(getString(R.string.nickname_label, user.nickname == null ? "" : user.nickname));
        tvAccount.setText(getString(R.string.account_label, user.account == null ? "" : user.account));
        tvMobile.setText(getString(R.string.mobile_label, user.mobile == null ? "" : user.mobile));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        BroadcastHelper.unregisterReceiver(editReceiver);
        super.onDestroy();
    }
}
