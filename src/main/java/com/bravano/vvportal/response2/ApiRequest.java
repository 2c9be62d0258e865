package com.bravano.vvportal.response2;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request for one server call: the form fields go as the POST body, the answer is the
 * body as text. The response headers are kept and, while the listener runs, given by
 * {@link #deliveredHeaders()}, so the listener can hand them on with the body.
 */
public class ApiRequest extends Request<String> {

    /**
     * Per thread, so a listener sees only the headers of the response being delivered to it on its
     * own thread.
     */
    private static final ThreadLocal<Map<String, String>> DELIVERED = new ThreadLocal<>();

    private final Response.Listener<String> listener;
    private final HashMap<String, String> params;
    /**
     * Volatile because it is written on Volley's network thread (parseNetworkResponse) and read on
     * the delivery thread.
     */
    private volatile Map<String, String> responseHeaders = Collections.emptyMap();

    public ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                      HashMap<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /** The headers of the response whose listener is running on this thread (empty otherwise). */
    public static Map<String, String> deliveredHeaders() {
        Map<String, String> headers = DELIVERED.get();
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    /** The headers of this request's response, once it arrived (empty before). */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes these as the POST body.
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given. An
            // unknown charset falls back to the platform default below.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // Without headers the empty map stays, so neither getter ever returns null.
        if (response.headers != null) {
            responseHeaders = response.headers;
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Set just before the listener runs so deliveredHeaders() can hand the headers on.
        DELIVERED.set(responseHeaders);
        try {
            listener.onResponse(response);
        } finally {
            // Cleared in finally, so the headers never outlive the listener, even if it throws.
            DELIVERED.remove();
        }
    }
}
