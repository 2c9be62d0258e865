package com.bravano.vvportal.response2;

import java.util.HashMap;

/**
 * A server call made for a signed-in user (saving the user's profile, binding a phone number):
 * its form fields and the user's token, sent by RxRequests.execute to the URL set on it.
 */
public class ThirdPartyRequest {

    private String url;
    /**
     * RxRequests.execute posts only the URL and the params. The token goes out only if the caller
     * also puts it in the params.
     */
    private final String token;
    private final HashMap<String, String> params;

    public ThirdPartyRequest(String url, String token, HashMap<String, String> params) {
        this.url = url;
        this.token = token;
        // The caller's map is kept as given, so later changes to it reach the request.
        this.params = params;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
