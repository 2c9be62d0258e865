package com.bravano.vvportal.promo.event;

import android.graphics.Bitmap;

/**
 * EventBus event: the promotion image was loaded (its URL, name and bitmap), or failed.
 */
public class PromoImageEvent {
    public boolean success;
    public String url;
    public String name;
    public Bitmap bitmap;

    /**
     * All fields are public and set only here; a subscriber should check success before using
     * bitmap.
     */
    public PromoImageEvent(boolean success, String url, String name, Bitmap bitmap) {
        this.success = success;
        this.url = url;
        this.name = name;
        this.bitmap = bitmap;
    }
}
