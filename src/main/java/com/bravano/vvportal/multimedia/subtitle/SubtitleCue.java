package com.bravano.vvportal.multimedia.subtitle;

/**
 * One subtitle line: its id (its place in the track, from 0), when it shows and hides in
 * milliseconds of playback, and its text.
 */
public class SubtitleCue {
    public final int id;
    public final int start;
    /**
     * end is exclusive: findCue shows a cue from start up to, but not including, end.
     */
    public final int end;
    public final String text;

    public SubtitleCue(int id, int start, int end, String text) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
