package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: the lesson at this position is playing.
 */
public class PlaylistPositionEvent {
    /**
     * The index that MultimediaActivity passes to the playlist's highlightLesson.
     */
    public int position;

    public PlaylistPositionEvent(int position) {
        this.position = position;
    }
}
