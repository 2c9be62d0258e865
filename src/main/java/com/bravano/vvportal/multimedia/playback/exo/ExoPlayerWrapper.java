/*
 * Adapts an ExoPlayer SimpleExoPlayer to the app's MediaPlayerInterface and reports its events to
 * a MediaPlayerListener.Callback. prepare() replaces any earlier player with a new one, builds an
 * HLS or progressive source for the URI, attaches the listeners and sets the playback speed.
 * prepareAsync() must follow to start loading that source. The first READY state after each
 * prepare() sends onPrepared, ENDED sends onCompletion, errors send onError, and video size
 * changes are forwarded. With no player, before prepare() or after release(), the other methods do
 * nothing or return 0 or false.
 */
package com.bravano.vvportal.multimedia.playback.exo;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.webkit.WebView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.MultimediaSettings;

public class ExoPlayerWrapper implements MediaPlayerInterface {

    /**
     * Null until prepare() and again after release(); isValid() and isPrepared() both only test
     * this.
     */
    private SimpleExoPlayer player;
    /**
     * Source built by the last prepare(). It outlives release(), but prepareAsync() also needs a
     * player, so a new prepare() is required after release.
     */
    private MediaSource mediaSource;
    /**
     * Default WebView user agent string, given to the data source factory for media requests.
     */
    private String userAgent;
    private MediaPlayerListener.Callback listener;

    /**
     * Set by each prepare() and cleared on the first READY state, so onPrepared fires once per
     * prepare() even if the player returns to READY after buffering or seeking.
     */
    private boolean pendingSeekToStart = false;

    /**
     * Creates a WebView on the application context only to read its user agent; a WebView has to
     * be created on the UI thread, so construction belongs there.
     */
    public ExoPlayerWrapper(MediaPlayerListener.Callback listener) {
        this.listener = listener;
        userAgent = new WebView(BaseApplication.instance).getSettings().getUserAgentString();
    }

    @Override
    public boolean isValid() {
        return player != null;
    }

    /**
     * Buffering still counts as playing; only a missing player, a cleared play-when-ready flag, or
     * the ENDED or IDLE state make this false.
     */
    @Override
    public boolean isPlaying() {
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public int getDuration() {
        if (player != null) {
            // The long duration is cast to int, which is enough for clips up to about 24 days of
            // milliseconds. An unknown duration is reported as 0.
            long duration = player.getDuration();
            return duration == C.TIME_UNSET ? 0 : (int) duration;
        } else {
            return 0;
        }
    }

    /**
     * Position in milliseconds, narrowed from long to int.
     */
    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    /**
     * Only sets play-when-ready; sound starts once the source is prepared and the player reaches
     * READY.
     */
    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void setDisplay(Surface holder) {
        if (player != null) {
            player.setVideoSurface(holder);
        }
    }

    /**
     * Despite the name, this reapplies the saved playback speed with pitch 1.0; without a player
     * (before prepare() or after release()) it does nothing.
     */
    @Override
    public void applyVolume() {
        if (player == null) {
            return;
        }
        float currentSpeed = MultimediaSettings.getPlaybackSpeed();
        PlaybackParameters playbackParameters = new PlaybackParameters(currentSpeed, 1.0F);
        player.setPlaybackParameters(playbackParameters);
    }

    /**
     * Nulls the player so later calls take the no-player branches; a second call does nothing.
     */
    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * ExoPlayer has one gain for both channels, so only the left value is applied.
     */
    @Override
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left);
        }
    }

    /**
     * Starts loading the source that prepare() built; without an earlier prepare() it does
     * nothing.
     */
    @Override
    public void prepareAsync() {
        if (mediaSource != null && player != null) {
            player.prepare(mediaSource);
        }
    }

    @Override
    public void prepare(Context context, Uri uri, boolean isHls, boolean anchorSound) {
        // Every call builds a new player; the one an earlier call built is released first.
        release();
        player = new SimpleExoPlayer.Builder(context).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);

        BaseMediaSource mediaSource;
        // The caller's flag, not the URI, decides between an HLS source and a progressive one.
        if (isHls) {
            HlsMediaSource.Factory factory =
                    new HlsMediaSource.Factory(dataSourceFactory);

            // Lets HLS prepare from what the playlist describes instead of first downloading media
            // segments.
            factory.setAllowChunklessPreparation(true);

            mediaSource = factory.createMediaSource(uri);
        } else {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = factory.createMediaSource(uri);
        }

        this.mediaSource = mediaSource;

        // Listeners are attached to each new player, because the previous player was released
        // along with its own listeners.
        player.addListener(playerListener);
        player.addVideoListener(videoListener);
        player.addAudioListener(audioListener);

        // anchorSound forces normal speed; otherwise the saved speed is used, with pitch kept at
        // 1.0 in both cases, as applyVolume() also does.
        float currentSpeed = anchorSound ? 1.0F : MultimediaSettings.getPlaybackSpeed();
        PlaybackParameters playbackParameters = new PlaybackParameters(currentSpeed, 1.0F);
        player.setPlaybackParameters(playbackParameters);

        // 首次就绪时通知准备完成
        pendingSeekToStart = true;
    }

    /**
     * True as soon as prepare() has built a player, before loading has started or onPrepared has
     * been sent.
     */
    @Override
    public boolean isPrepared() {
        return player != null;
    }

    /**
     * Audio events are received, but none is reported to the callback.
     */
    private AudioListener audioListener = new AudioListener() {
        @Override
        public void onVolumeChanged(float audioVolume) {

        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {

        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            AudioListener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
        }
    };

    private VideoListener videoListener = new VideoListener() {

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        // The only video event passed on; the width and height go to the callback.
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            ExoPlayerWrapper.this.listener.onVideoSizeChanged(width, height);
        }
    };

    Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_IDLE:
                    break;
                // Reported each time the player enters ENDED.
                case Player.STATE_ENDED:
                    listener.onCompletion();
                    break;
                case Player.STATE_READY:
                    if (pendingSeekToStart) {
                        pendingSeekToStart = false;
                        // Passes the duration known when the player first becomes ready; for live
                        // HLS it may still be unknown (0).
                        listener.onPrepared(0, 0, getDuration());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The error itself is not passed on; the callback only learns that one happened.
            listener.onError();
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Player.EventListener.super.onIsLoadingChanged(isLoading);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            Player.EventListener.super.onPlaybackStateChanged(state);
        }

        @Override
        public void onSeekProcessed() {

        }
    };
}
