/*
 * Gson-mapped shop channel whose image path is resolved against the app's resource base URL.
 */
package com.bravano.vvportal.shop;

import com.google.gson.annotations.SerializedName;
import com.bravano.vvportal.BaseApplication;

import java.io.Serializable;

public class BuyChannel implements Serializable {
    @SerializedName("img_url")
    private String imgUrl;

    @SerializedName("shop_id")
    private int shopId;

    @SerializedName("shop_url")
    private String shopUrl;

    /**
     * Joins resourceBaseUrl and imgUrl with a slash: a base of res and an imgUrl of a.png give
     * res/a.png.
     */
    public String getImageUrl() {
        return BaseApplication.instance.appConfig.resourceBaseUrl + "/" + imgUrl;
    }

    public String getShopUrl() {
        return shopUrl;
    }
}
