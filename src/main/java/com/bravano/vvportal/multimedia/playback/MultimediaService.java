/*
 * A bound service that holds one player and the course whose lessons it plays. A screen binds,
 * gives it the course with setPlaylist and its listener with setMediaCallback, and then calls
 * play(index). play prepares the player for that lesson, resets the subtitles and loads them again
 * when enabled, and reposts the screen events. The player's onPrepared then starts playback.
 * currentIndex is the state that every getter and event reads. A NextEvent on the bus, or repeat
 * mode 2 when a lesson ends, calls play again.
 */
package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravano.vvportal.callback.MediaCallback;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.media.task.SubtitleParseTask;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.events.CourseNameEvent;
import com.bravano.vvportal.multimedia.events.CoverEvent;
import com.bravano.vvportal.multimedia.events.NextEvent;
import com.bravano.vvportal.multimedia.events.PlayerEvent;
import com.bravano.vvportal.multimedia.events.PlaylistPositionEvent;
import com.bravano.vvportal.multimedia.events.RichUrlEvent;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.exo.ExoPlayerWrapper;
import com.bravano.vvportal.multimedia.playback.exo.MediaPlayerInterface;
import com.bravano.vvportal.multimedia.playback.exo.MediaPlayerListener;
import com.bravano.vvportal.multimedia.subtitle.SubtitleTrack;
import com.bravano.vvportal.prefs.MultimediaSettings;
import com.bravano.vvportal.response2.download.FileDownloader;
import com.bravano.vvportal.util.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays the lessons of one course or media book through an ExoPlayerWrapper and tells the player
 * screen what plays: the course, track and next track names, the cover, the lesson's rich text and
 * its place in the playlist go out as EventBus events, the player's own reports to the
 * MediaCallback the screen sets. A NextEvent (the "play next" prompt) plays the next lesson or
 * replays this one.
 */
public class MultimediaService extends Service implements MediaPlayerListener.Callback {

    /**
     * Static, so it answers for the class rather than for one instance. It is true from onCreate
     * until onDestroy.
     */
    private static boolean running;

    private final IBinder binder = new LocalBinder();
    private MediaPlayerInterface player;
    private MediaCallback callback;
    private CourseInfo book;
    private BookItem course;
    /**
     * It is -1 until play accepts an index, so getPlayingMedia returns null before the first play.
     * play sets it only after its bounds check.
     */
    private int currentIndex = -1;
    /**
     * Cleared on every play. The parse callback in loadSubtitles fills it only while the same
     * lesson is still playing.
     */
    private SubtitleTrack subtitleTrack;

    public static boolean isRunning() {
        return running;
    }

    public class LocalBinder extends Binder {
        public MultimediaService getService() {
            return MultimediaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Registration is what delivers NextEvent to onNextEvent. onDestroy undoes it before
        // releasing the player.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
        }
        running = false;
        super.onDestroy();
    }

    public void setMediaCallback(MediaCallback callback) {
        this.callback = callback;
    }

    public void setPlaylist(CourseInfo book, BookItem course) {
        this.book = book;
        this.course = course;
    }

    public CourseInfo getBook() {
        return book;
    }

    public BookItem getCourse() {
        return course;
    }

    /** The lesson playing (or last played), or null. */
    public MediaItem getPlayingMedia() {
        if (book == null || book.mediaList == null || currentIndex < 0 || currentIndex >= book.mediaList.size()) {
            return null;
        }
        return book.mediaList.get(currentIndex);
    }

    public MediaPlayerInterface getPlayer() {
        return player;
    }

    /** The subtitles of the playing lesson once parsed, or null. */
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    /** Plays the lesson at {@code index} of the course's lesson list; an index outside it does nothing. */
    public void play(int index) {
        if (book == null || book.mediaList == null || index < 0 || index >= book.mediaList.size()) {
            return;
        }
        currentIndex = index;
        MediaItem lesson = book.mediaList.get(index);
        // An existing player is released and then prepared again for the new lesson rather than
        // replaced. A wrapper is created only on the first play.
        if (player != null) {
            player.release();
        } else {
            player = new ExoPlayerWrapper(this);
        }
        // A lesson with an empty url leaves the player unprepared. Its subtitles and screen events
        // still go out.
        if (!TextUtils.isEmpty(lesson.url)) {
            Uri uri = Uri.parse(lesson.url);
            // The HLS flag is a plain substring test: "…/index.m3u8?t=1" passes, "…/a.mp4" does
            // not.
            player.prepare(this, uri, lesson.url.contains(".m3u8"), false);
            // Playback does not begin here; onPrepared starts it once the player reports ready.
            player.prepareAsync();
        }

        // Cleared first because loadSubtitles returns early while a track is already set.
        subtitleTrack = null;
        if (MultimediaSettings.isSubtitleEnabled()) {
            loadSubtitles();
        }
        refreshViews();
    }

    /** The playing lesson's subtitles: its subtitle file, fetched when not kept yet, parsed into the track. */
    public void loadSubtitles() {
        MediaItem lesson = getPlayingMedia();
        // Nothing is done when no lesson plays, the lesson has no subtitle url, or its track is
        // already parsed.
        if (lesson == null || TextUtils.isEmpty(lesson.subtitleUrl) || subtitleTrack != null) {
            return;
        }
        File file = StorageUtils.getSubtitleFile(lesson.id, lesson.subtitleUrl);
        // A kept file completes at once. Otherwise the download runs on the io scheduler, and
        // ignoreElement turns its single result into plain completion.
        Completable fetched = file.exists() ? Completable.complete() : FileDownloader.download(lesson.subtitleUrl, file.getPath()).subscribeOn(Schedulers.io()).ignoreElement();
        // The parse task is started on the main thread once the file exists; a download error is
        // logged and no track is set.
        fetched.observeOn(AndroidSchedulers.mainThread()).subscribe(() ->
                new SubtitleParseTask(lesson.id, lesson.subtitleUrl, (resourceId, path, track) -> {
                    // This is a reference comparison. If play moved to another lesson during the
                    // download or parse, the late track is dropped.
                    if (lesson == getPlayingMedia()) {
                        subtitleTrack = track;
                    }
                }).execute(), AppLogger::logError);
    }

    /** Posts the playing lesson's events again, for a screen that has just come up. */
    public void refreshViews() {
        MediaItem lesson = getPlayingMedia();
        if (lesson == null) {
            return;
        }
        // null on the last lesson. book is non-null here because a lesson was found.
        MediaItem next = currentIndex + 1 < book.mediaList.size() ? book.mediaList.get(currentIndex + 1) : null;
        // Uses the menu item's lessonPosition when the lesson has one. Otherwise it is the 1-based
        // list place: currentIndex 0 gives 1.
        int position = lesson.menuItem != null ? lesson.menuItem.lessonPosition : currentIndex + 1;
        EventBus.getDefault().post(new PlaylistPositionEvent(position));
        EventBus.getDefault().post(new CourseNameEvent(book.name, lesson.title, next != null ? next.title : null));
        EventBus.getDefault().post(new CoverEvent(null));
        EventBus.getDefault().post(new RichUrlEvent(lesson));
    }

    public boolean hasNext() {
        return book != null && book.mediaList != null && currentIndex + 1 < book.mediaList.size();
    }

    public void pause() {
        if (player != null) {
            player.pause();
            EventBus.getDefault().post(new PlayerEvent());
            if (callback != null) {
                // false marks a pause, true in resume a start, each with the lesson in
                // currentIndex.
                callback.onMediaStateChanged(false, getPlayingMedia());
            }
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
            EventBus.getDefault().post(new PlayerEvent());
            if (callback != null) {
                callback.onMediaStateChanged(true, getPlayingMedia());
            }
        }
    }

    /** Stops playback; the player is released. */
    public void stop() {
        if (player != null) {
            // The wrapper object and currentIndex are kept, so getPlayingMedia still returns the
            // last lesson and a later play reuses the player.
            player.release();
            EventBus.getDefault().post(new PlayerEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextEvent(NextEvent event) {
        // playNext false replays the lesson. On the last lesson currentIndex + 1 is past the end,
        // so play returns and nothing changes.
        play(event.playNext ? currentIndex + 1 : currentIndex);
    }

    @Override
    public void onPrepared(int what, int extra, int duration) {
        // Playback starts as soon as the player is prepared; there is no separate start request.
        player.start();
        EventBus.getDefault().post(new PlayerEvent());
        if (callback != null) {
            callback.onMediaPrepared(getPlayingMedia());
            callback.onPlayStart();
        }
    }

    @Override
    public void onCompletion() {
        EventBus.getDefault().post(new PlayerEvent());
        // repeat mode 2 plays the lesson again; otherwise (1, in order) the screen offers the next
        if (MultimediaSettings.getAudioRepeatMode() == 2) {
            // The lesson is prepared again from the start, and the callback's onMediaCompleted is
            // not called.
            play(currentIndex);
            return;
        }
        if (callback != null) {
            callback.onMediaCompleted(getPlayingMedia());
        }
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onMediaError(getPlayingMedia());
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}
