package com.bravano.vvportal.response2;

/**
 * Builds the key of a ciphered server answer from the four parts the server sends in its response
 * headers (X-NO, X-TS, X-APPID, X-UID); DemoTool.socialEJinx deciphers the body with it.
 */
public final class RequestSigner {

    private RequestSigner() {
    }

    /**
     * The parts are joined in this order with colons, e.g. no "7", ts "1600", app "a", uid "42"
     * give "7:1600:a:42".
     */
    public static String buildKey(String no, String ts, String appId, String uid) {
        return no + ":" + ts + ":" + appId + ":" + uid;
    }
}
