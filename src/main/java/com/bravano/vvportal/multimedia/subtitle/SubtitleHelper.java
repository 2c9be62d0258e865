package com.bravano.vvportal.multimedia.subtitle;

/**
 * Lookups in a subtitle track.
 */
public final class SubtitleHelper {

    private SubtitleHelper() {
    }

    /** The cue that shows at this playback position (ms), or null when the track is null or shows none then. */
    public static SubtitleCue findCue(SubtitleTrack track, int position) {
        if (track == null) {
            return null;
        }
        // A linear scan in file order, so with overlapping cues the first listed wins. Position
        // 1000 does not match a cue running 0–1000.
        for (SubtitleCue cue : track.cues) {
            if (cue.start <= position && position < cue.end) {
                return cue;
            }
        }
        return null;
    }
}
