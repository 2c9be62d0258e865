/*
 * Carries the server's result of a failed sign-in; LoginFragment posts it with a null result when
 * its request errors.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.response2.ApiResult;

/**
 * EventBus event: signing in failed.
 */
public class LoginFailEvent {
    public ApiResult result;

    public LoginFailEvent(ApiResult result) {
        this.result = result;
    }
}
