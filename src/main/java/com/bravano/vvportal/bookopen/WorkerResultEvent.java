package com.bravano.vvportal.bookopen;

import android.util.Pair;

import java.util.Map;

/**
 * The answer of a request a worker sent for a page (UserInfoWorker.sendRequest), posted on
 * EventBus: the request type, whether the server answered, its response (body and headers),
 * and the user, page tag and user type the request was sent for.
 */
public class WorkerResultEvent {
    public final int requestType;
    public final boolean success;
    /**
     * first is the response body, second its headers.
     */
    public final Pair<String, Map<String, String>> response;
    public final int userId;
    public final String tag;
    public final int userType;

    /**
     * Fields are final and set only here, so every receiver sees the event as it was posted.
     */
    public WorkerResultEvent(int requestType, boolean success, Pair<String, Map<String, String>> response,
                             int userId, String tag, int userType) {
        this.requestType = requestType;
        this.success = success;
        this.response = response;
        this.userId = userId;
        this.tag = tag;
        this.userType = userType;
    }
}
