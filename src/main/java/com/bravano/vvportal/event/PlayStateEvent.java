package com.bravano.vvportal.event;

/**
 * EventBus event: media playback should start (true) or stop (false).
 */
public class PlayStateEvent {
    public boolean playing;

    /**
     * One type carries both start and stop, so subscribers must read playing.
     */
    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }
}
