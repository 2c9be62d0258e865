/*
 * Holds a BookDetail and a PlaybackState together as two final public fields, set once by the
 * constructor.
 */
package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.exam.events.PlaybackState;
import com.bravano.vvportal.model.BookDetail;

public class ContentPair {
    public final BookDetail config;
    public final PlaybackState source;

    public ContentPair(BookDetail config, PlaybackState source) {
        this.config = config;
        this.source = source;
    }
}
