package com.bravano.vvportal.login.event;

import com.bravano.vvportal.response2.ApiResult;

/**
 * EventBus event: signing in succeeded, with the server's result and the account and password used.
 */
public class LoginSuccessEvent {
    public ApiResult result;
    /**
     * These are not set by the constructor and stay null unless assigned afterwards.
     */
    public String account;
    public String password;

    public LoginSuccessEvent(ApiResult result) {
        this.result = result;
    }
}
