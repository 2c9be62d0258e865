package com.bravano.vvportal.response2.rx;

import android.net.Uri;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.response2.ApiRequest;
import com.bravano.vvportal.response2.ThirdPartyRequest;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Server calls as Singles, through the app's Volley queue: a form POST answers the response body
 * with the response headers. Answers arrive on an io thread (Volley delivers on the main thread),
 * as the callers parse and store them where they receive them; callers that update views observe
 * on the main thread themselves.
 */
public final class RxRequests {

    private RxRequests() {
    }

    public static Single<Pair<String, Map<String, String>>> post(String url, HashMap<String, String> params) {
        // The headers come from ApiRequest.deliveredHeaders() and are read while this response's
        // body is delivered. Disposing the Single does not take the request off the Volley queue;
        // only its answer is dropped.
        return Single.<Pair<String, Map<String, String>>>create(emitter -> BaseApplication.instance.addToRequestQueue(new ApiRequest(Request.Method.POST, url,
                body -> emitter.onSuccess(new Pair<>(body, ApiRequest.deliveredHeaders())), emitter::onError, params)))
                .observeOn(Schedulers.io());
    }

    public static Single<Pair<String, Map<String, String>>> execute(ThirdPartyRequest request) {
        // Only the URL and the params are sent; nothing here adds the token.
        return post(request.getUrl(), request.getParams());
    }

    /** A GET of the URL, with the params (if any) as its query; the answer is the body. */
    public static Single<String> getString(String url, HashMap<String, String> params) {
        // buildUpon keeps any query the URL already has, and the params are appended after it.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        // null params give the URL unchanged; Uri.Builder encodes each key and value.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        return Single.<String>create(emitter -> BaseApplication.instance.addToRequestQueue(new StringRequest(Request.Method.GET,
                uri.build().toString(), emitter::onSuccess, emitter::onError)))
                .observeOn(Schedulers.io());
    }
}
