package com.bravano.vvportal.response2;

import java.io.Serializable;

/**
 * Result of a parsed server answer: its status code (1 for success) and, for the errors that carry
 * one, the server's message. Sent in broadcasts, hence Serializable.
 */
public class ApiResult implements Serializable {

    /**
     * code 1 means success. message is null for results built without one.
     */
    public final int code;
    public final String message;

    public ApiResult(int code) {
        this(code, null);
    }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
