/*
 * Server reply holding a time, an integer status and an error JSON object; its checks compare
 * status with fixed codes, and only 1 counts as success.
 */
package com.bravano.vvportal.response;

import org.json.JSONObject;

public class ApiResponse {
    public long time;
    public int status;
    public JSONObject error;

    /**
     * Leaves status at 0, so isSuccess is false until a status is set.
     */
    public ApiResponse() {
    }

    public ApiResponse(long time, int status, JSONObject error) {
        this.time = time;
        this.status = status;
        this.error = error;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean bookInvalid() {
        return status == 4012;
    }

    public boolean beenKick() {
        return status == 1215;
    }
}
