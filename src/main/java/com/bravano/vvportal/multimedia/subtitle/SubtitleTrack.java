package com.bravano.vvportal.multimedia.subtitle;

import java.util.ArrayList;

/**
 * The subtitles of one resource: the resource id, the track's index, the subtitle file's address
 * and its cues in file order (empty when the file is missing or could not be read).
 */
public class SubtitleTrack {
    public final int resourceId;
    public final int index;
    public final String path;
    /**
     * Final and never null, so findCue can loop over it without a check. Cues are added to it in
     * place.
     */
    public final ArrayList<SubtitleCue> cues = new ArrayList<>();

    public SubtitleTrack(int resourceId, int index, String path) {
        this.resourceId = resourceId;
        this.index = index;
        this.path = path;
    }
}
