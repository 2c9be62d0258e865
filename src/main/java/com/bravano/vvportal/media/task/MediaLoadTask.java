/*
 * Looks up one subtitle cue by index with SubtitleHelper.findCue on a background thread. Whatever
 * it returns is passed to the optional listener on the UI thread.
 */
package com.bravano.vvportal.media.task;

import android.os.AsyncTask;

import com.bravano.vvportal.multimedia.subtitle.SubtitleCue;
import com.bravano.vvportal.multimedia.subtitle.SubtitleHelper;
import com.bravano.vvportal.multimedia.subtitle.SubtitleTrack;

public class MediaLoadTask extends AsyncTask<Void, Void, SubtitleCue> {
    private final SubtitleTrack track;
    private final int index;
    private OnLoadListener listener;

    public MediaLoadTask(SubtitleTrack track, int index, OnLoadListener listener) {
        this.track = track;
        this.index = index;
        this.listener = listener;
    }

    @Override
    protected SubtitleCue doInBackground(Void... voids) {
        return SubtitleHelper.findCue(track, index);
    }

    /**
     * After a cancel, AsyncTask runs onCancelled instead of this method, so the listener is not
     * called.
     */
    @Override
    protected void onPostExecute(SubtitleCue cue) {
        if (listener != null) {
            listener.onLoaded(cue);
        }
    }

    public interface OnLoadListener {
        void onLoaded(SubtitleCue cue);
    }
}
