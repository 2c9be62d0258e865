package com.bravano.vvportal.response2;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Answer of one server request: the response body with the response headers (the headers carry
 * the X-NO, X-TS, X-APPID and X-UID parts of the key that ResponseParser.decryptResponse needs),
 * or the error that ended the request.
 */
public interface ApiCallback {

    /**
     * The headers must come with the body; without them the response cannot be decrypted.
     */
    void onSuccess(String response, Map<String, String> headers);

    /**
     * Implementations may throw these checked exceptions, so callers must handle them.
     */
    void onError(Throwable error) throws UnsupportedEncodingException, JSONException;
}
