package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: the player's course, track and next track names.
 */
public class CourseNameEvent {
    public String courseName;
    public String trackName;
    /**
     * Public and mutable; the constructor stores the names as given, nulls included.
     */
    public String nextTrackName;

    public CourseNameEvent(String courseName, String trackName, String nextTrackName) {
        this.courseName = courseName;
        this.trackName = trackName;
        this.nextTrackName = nextTrackName;
    }
}
