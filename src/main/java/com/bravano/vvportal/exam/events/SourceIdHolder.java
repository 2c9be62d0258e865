package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.multimedia.data.MediaItem;

public class SourceIdHolder {
    private int id;

    /**
     * The media item is ignored; only the id is kept.
     */
    public SourceIdHolder(MediaItem mediaItem, int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
