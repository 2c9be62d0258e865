package com.bravano.vvportal.login.bean;

import com.bravano.vvportal.response2.ApiResult;

/**
 * A successful login-state answer with the phone key the server sent.
 */
public class PhoneKeyResult extends ApiResult {

    /**
     * Set once by the constructor. The code is held by ApiResult.
     */
    public final String phoneKey;

    public PhoneKeyResult(int code, String phoneKey) {
        super(code);
        this.phoneKey = phoneKey;
    }
}
