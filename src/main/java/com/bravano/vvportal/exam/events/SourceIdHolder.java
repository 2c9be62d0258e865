/*
 * Holds an id, read through getId, taken from the second constructor argument.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.multimedia.model.MediaItem;

public class SourceIdHolder {
    private int id;

    public SourceIdHolder(MediaItem mediaItem, int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
