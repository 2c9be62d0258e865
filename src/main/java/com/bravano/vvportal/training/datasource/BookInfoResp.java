package com.bravano.vvportal.training.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A book information response as Gson maps it: the server's status and time.
 */
public class BookInfoResp implements Serializable {
    /**
     * A status absent from the answer stays 0.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("time")
    public long time;
}
