package com.bravano.vvportal.multimedia.playback.exo;

/**
 * What a MediaPlayerInterface reports to its owner.
 */
public interface MediaPlayerListener {

    interface Callback {
        void onVideoSizeChanged(int width, int height);

        void onCompletion();

        /**
         * MultimediaService starts playback here and ignores all three values.
         */
        void onPrepared(int what, int extra, int duration);

        void onError();
    }
}
