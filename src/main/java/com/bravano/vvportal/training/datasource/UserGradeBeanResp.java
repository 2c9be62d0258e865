package com.bravano.vvportal.training.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class (grade group) the user learns in, as the user's learning list arrives from the server.
 */
public class UserGradeBeanResp implements Serializable {
    /**
     * Filled by Gson only; absent keys leave 0 and null.
     */
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("group_name")
    private String groupName;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
