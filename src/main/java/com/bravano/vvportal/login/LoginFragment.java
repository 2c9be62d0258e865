/*
 * Shows the sign-in form, starts the login request when the button is pressed, and reacts to the
 * outcome. The outcome arrives only as EventBus events, handled on the main thread. onCreateView
 * registers the fragment with EventBus and onDestroyView unregisters it, so events are handled
 * only while the view exists. A success event with code 1 notifies the pages and closes the
 * fragment. Any other success result, and every failure event, leaves the page open with the
 * failure text.
 */
package com.bravano.vvportal.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.bookopen.LoginStateManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginSuccessEvent;
import com.bravano.vvportal.personal.PersonalPage;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Signing in with account and password: the server's answer becomes the current user
 * (LoginStateManager.requestLogin); on success the pages are told (global_login_notify) and the
 * page closes, else the failure shows.
 */
public class LoginFragment extends PersonalPage {

    /**
     * The three fields below are bound in onCreateView and read by login and the event handlers,
     * so those handlers depend on the view having been created.
     */
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvResult;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // pft is inherited from PersonalPage; here it gets the page title, and its return callback
        // closes this fragment.
        pft = v.findViewById(R.id.pft_login);
        pft.setTitle(R.string.sts_12013);
        pft.setPTFReturnCallback(this::closeFragment);
        etAccount = v.findViewById(R.id.et_login_account);
        etPassword = v.findViewById(R.id.et_login_password);
        tvResult = v.findViewById(R.id.tv_login_result);
        v.findViewById(R.id.btn_login).setOnClickListener(b -> login());
        // Returning true consumes every touch that reaches the root view, so the touch is not
        // passed on to anything behind it.
        v.setOnTouchListener((view, event) -> true);
        // Registering here pairs with the unregister in onDestroyView. EventBus rejects
        // registering the same subscriber twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        return v;
    }

    private void login() {
        // Only the account is trimmed, so " bob " is sent as "bob". Spaces in the password are
        // kept as typed.
        final String account = etAccount.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // An empty account (or one made only of spaces) or an empty password stops here with no
        // request and no message.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) return;
        try {
            // What happens after a successful reply is left to LoginStateManager.requestLogin,
            // which receives the headers, the response body and the credentials typed here.
            ApiRequests.login(null, account, password, "", new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    LoginStateManager.requestLogin(headers, response, account, password);
                }

                @Override
                public void onError(Throwable error) {
                    // The failure is posted instead of written to tvResult here, so onLoginFail
                    // sets the text on the main thread whatever thread this callback runs on.
                    EventBus.getDefault().post(new LoginFailEvent(null));
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while the request is being started. Errors after
            // that come back through onError.
            AppLogger.logError(e);
            tvResult.setText(R.string.login_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Only code 1 counts as signed in. A null result or any other code, such as 0, shows the
        // failure and keeps the page open.
        if (event.result == null || event.result.code != 1) {
            tvResult.setText(R.string.login_fail);
            return;
        }
        // Notifying the other pages comes before closing, so they learn of the login even though
        // this page then goes away.
        LoginStateManager.notifyLoginSuccess();
        closeFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFail(LoginFailEvent event) {
        // event.result is not read, so every failure shows the same text. Because the bus is
        // global, this includes failures posted while this page is open but not started by it.
        tvResult.setText(R.string.login_fail);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops the handlers from touching tvResult once
        // the view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
