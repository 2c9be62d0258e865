package com.bravano.vvportal.multimedia.subtitle;

/**
 * Lookups in a subtitle track.
 */
public final class SubtitleHelper {

    private SubtitleHelper() {
    }

    /** The cue with this id, or null when the track is null or has none. */
    public static SubtitleCue findCue(SubtitleTrack track, int index) {
        if (track == null) {
            return null;
        }
        for (SubtitleCue cue : track.cues) {
            if (cue.id == index) {
                return cue;
            }
        }
        return null;
    }
}
