package com.bravano.vvportal.multimedia.events;

import android.graphics.Bitmap;

/**
 * EventBus event: the player's cover image.
 */
public class CoverEvent {
    public Bitmap cover;

    /**
     * Stores the same Bitmap reference it is given, without copying; null passes through.
     */
    public CoverEvent(Bitmap cover) {
        this.cover = cover;
    }
}
