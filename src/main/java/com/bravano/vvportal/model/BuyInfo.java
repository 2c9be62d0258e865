package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * The purchase terms a banner carries: the code and access entry it sells and the price worked
 * out for it. {@link #accessInfo} is the matched entry ("access" readers set the same one).
 */
public class BuyInfo implements Serializable {
    public String code;
    public int accessId;
    public AccessInfo accessInfo;
    /**
     * Starts at -1 so an unpriced entry fails isValid; a price of exactly 0 still counts as valid.
     */
    public double price = -1.0;


    /** Usable for a purchase once its access entry is matched and priced. */
    public boolean isValid() {
        return accessInfo != null && price >= 0;
    }
}
