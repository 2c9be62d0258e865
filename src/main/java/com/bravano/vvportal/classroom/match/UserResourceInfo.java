/*
 * Resource that also carries a url, to which the current user's id can be appended as a query
 * parameter.
 */
package com.bravano.vvportal.classroom.match;

import com.bravano.vvportal.BaseApplication;

public class UserResourceInfo extends ResourceInfo {
    public String url;

    public UserResourceInfo(int id, int type, String title, int start, int end, int state, String path, String url) {
        super(id, type, title, start, end, state, path);
        this.url = url;
    }

    /**
     * Changes the stored url itself, so each further call appends the same parameters again.
     */
    public String appendUserParams() {
        url += "&system=2&user_id=" + BaseApplication.instance.getCurrentUser().id;
        return url;
    }

}
