package com.bravano.vvportal.multimedia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.callback.MediaPlayCallback;
import com.bravano.vvportal.media.task.MediaLoadTask;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.events.PlaylistPositionEvent;
import com.bravano.vvportal.multimedia.events.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.events.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.info.MultimediaMainFragment;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playlist.PlaylistFragment;
import com.bravano.vvportal.multimedia.subtitle.SubtitleTrack;
import com.bravano.vvportal.prefs.MultimediaSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The player screen of a course or media book: the lesson's names, cover and rich text
 * (MultimediaMainFragment) above the lesson list (PlaylistFragment), with the "play next" prompt
 * over them when a lesson ends. Playback runs in MultimediaService, which this screen starts and
 * binds; a lesson tapped in the list plays there.
 */
public class MultimediaActivity extends BaseActivity implements MediaPlayCallback {

    // The course handed over in memory by start(); the intent only says which lesson to play.
    private static Pair<CourseInfo, BookItem> pending;

    /**
     * Taken from pending in onCreate. onServiceConnected compares book with the service's book by
     * reference, not by content.
     */
    private CourseInfo book;
    private BookItem course;
    private MultimediaService service;
    private PlaylistFragment playlist;
    /**
     * Stays false until the main fragment calls onMainViewCreated, so refreshMainView does nothing
     * before that.
     */
    private boolean mainViewCreated;
    /**
     * The speed button steps through these in this order and wraps from the last back to the
     * first.
     */
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};
    /**
     * Main-looper handler, so subtitleTick always touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView playButton;
    private TextView speedButton;
    private TextView repeatButton;
    private TextView subtitleButton;
    private TextView subtitleView;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MultimediaService.LocalBinder) binder).getService();
            service.setMediaCallback(MultimediaActivity.this);
            // Identity check: a service already holding this same CourseInfo instance keeps
            // playing and only refreshes the views. Any other instance, even of the same course,
            // replaces the playlist and restarts.
            if (service.getBook() != book) {
                service.setPlaylist(book, course);
                // Without a KEY_POSITION extra, playback starts at the first lesson.
                service.play(getIntent().getIntExtra("KEY_POSITION", 0));
            } else {
                refreshMainView();
            }
            EventBus.getDefault().post(new ServiceConnectedEvent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            EventBus.getDefault().post(new ServiceDisconnectedEvent());
        }
    };

    /** Opens the player on the lesson at {@code position} of the course's lesson list. */
    public static void start(Context context, CourseInfo book, BookItem course, int position) {
        // Set before startActivity so onCreate can read it. The intent itself carries only the
        // position.
        pending = new Pair<>(book, course);
        Intent intent = new Intent(context, MultimediaActivity.class);
        intent.putExtra("KEY_POSITION", position);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia);
        // A freshly started process has no pending course, so the screen closes at once. onDestroy
        // must cope with the steps below never having run.
        if (pending == null) {
            finish();
            return;
        }
        book = pending.first;
        course = pending.second;

        // the playing lesson is marked in the list once the service tells its position
        if (savedInstanceState == null) {
            // Position -1 marks no lesson until a PlaylistPositionEvent arrives. commitNow
            // attaches the fragment before setMediaCallback is called on it below.
            playlist = PlaylistFragment.newInstance(book, course, -1, false, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_multimedia_main, MultimediaMainFragment.newInstance(false))
                    .add(R.id.container_multimedia_playlist, playlist, "FRAG_PLAYLIST")
                    .commitNow();
        } else {
            // On recreation the fragment manager restores the playlist fragment, so it is looked
            // up by the same tag it was added under.
            playlist = (PlaylistFragment) getSupportFragmentManager().findFragmentByTag("FRAG_PLAYLIST");
        }
        playlist.setMediaCallback(this);
        // Registered before binding, so position events posted once the service plays reach the
        // list.
        EventBus.getDefault().register(this);
        bindControls();

        Intent intent = new Intent(this, MultimediaService.class);
        // Started as well as bound, so playback keeps running after this screen unbinds. Only
        // onMediaStopped stops the service.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Play/pause, speed, repeat and subtitles, as MultimediaSettings keeps them; the cue at the position shows. */
    private void bindControls() {
        playButton = findViewById(R.id.btn_multimedia_play);
        speedButton = findViewById(R.id.btn_multimedia_speed);
        repeatButton = findViewById(R.id.btn_multimedia_repeat);
        subtitleButton = findViewById(R.id.btn_multimedia_subtitle);
        subtitleView = findViewById(R.id.tv_multimedia_subtitle);
        playButton.setOnClickListener(v -> {
            // Taps before the service connects, or while it has no player, are ignored.
            if (service == null || service.getPlayer() == null) return;
            if (service.getPlayer().isPlaying()) {
                service.pause();
            } else {
                service.resume();
            }
        });
        speedButton.setOnClickListener(v -> {
            // Picks the speed after the stored one: 1.5 gives 2, and 2 wraps to 0.75. A stored
            // speed not in SPEEDS leaves next at 0, giving 0.75.
            int next = 0;
            for (int i = 0; i < SPEEDS.length; i++) {
                if (SPEEDS[i] == MultimediaSettings.getPlaybackSpeed()) next = (i + 1) % SPEEDS.length;
            }
            MultimediaSettings.setPlaybackSpeed(SPEEDS[next]);
            if (service != null && service.getPlayer() != null) service.getPlayer().applyVolume();
            showControls();
        });
        repeatButton.setOnClickListener(v -> {
            // Toggles between 2 (repeat one) and 1 (in order). Any other stored value becomes 2.
            MultimediaSettings.setAudioRepeatMode(MultimediaSettings.getAudioRepeatMode() == 2 ? 1 : 2);
            showControls();
        });
        subtitleButton.setOnClickListener(v -> {
            boolean on = !MultimediaSettings.isSubtitleShown();
            // Turning subtitles on sets both the enabled and shown flags. Subtitles are loaded
            // only when switching on and only if the service is bound.
            MultimediaSettings.setSubtitleEnabled(on);
            MultimediaSettings.setSubtitleShown(on);
            if (on && service != null) service.loadSubtitles();
            showControls();
        });
        showControls();
        // Starts the subtitle ticker, which reposts itself until onDestroy removes it.
        handler.post(subtitleTick);
    }

    private void showControls() {
        boolean playing = service != null && service.getPlayer() != null && service.getPlayer().isPlaying();
        playButton.setText(playing ? R.string.multimedia_pause : R.string.multimedia_play);
        speedButton.setText(getString(R.string.multimedia_speed, String.valueOf(MultimediaSettings.getPlaybackSpeed())));
        repeatButton.setText(MultimediaSettings.getAudioRepeatMode() == 2 ? R.string.multimedia_repeat_one : R.string.multimedia_in_order);
        subtitleButton.setText(MultimediaSettings.isSubtitleShown() ? R.string.multimedia_subtitle_on : R.string.multimedia_subtitle_off);
    }

    // the cue at the player's position, looked up (MediaLoadTask) a few times a second while subtitles show
    private final Runnable subtitleTick = new Runnable() {
        @Override
        public void run() {
            SubtitleTrack track = service == null ? null : service.getSubtitleTrack();
            // The cue view is hidden with no service, no track, no player, or subtitles switched
            // off.
            if (track == null || !MultimediaSettings.isSubtitleShown() || service.getPlayer() == null) {
                subtitleView.setVisibility(View.GONE);
            } else {
                new MediaLoadTask(track, service.getPlayer().getCurrentPosition(), cue -> {
                    subtitleView.setText(cue == null ? "" : cue.text);
                    subtitleView.setVisibility(cue == null ? View.GONE : View.VISIBLE);
                }).execute();
            }
            // Runs every 250 ms, whether the cue view is shown or hidden, and starts a new
            // MediaLoadTask on each tick while subtitles show.
            handler.postDelayed(this, 250);
        }
    };

    @Override
    protected void onDestroy() {
        // Stopped first so no tick touches the views once the screen is gone.
        handler.removeCallbacks(subtitleTick);
        // Guards the early finish in onCreate, which returns before register runs.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (service != null) {
            // Cleared so the service, which may outlive this screen, no longer calls back into it.
            service.setMediaCallback(null);
            unbindService(connection);
        }
        super.onDestroy();
    }

    public MultimediaService getService() {
        return service;
    }

    /** The main view is up and listening to the player's events. */
    public void onMainViewCreated() {
        mainViewCreated = true;
    }

    /** Posts the playing lesson's names, cover and rich text again for the main view. */
    public void refreshMainView() {
        // Before the main view listens, the events posted by refreshViews would go unseen, so this
        // waits for onMainViewCreated.
        if (mainViewCreated && service != null) {
            service.refreshViews();
        }
    }

    /** The main view switches to another lesson's rich text; the "play next" prompt of the last lesson goes. */
    public void onRichUrlChanged() {
        PlayNextDialogFragment.removeExisting(getSupportFragmentManager());
    }

    /** The list marks the lesson the service plays. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistPosition(PlaylistPositionEvent event) {
        playlist.highlightLesson(event.position);
    }

    @Override
    public void onMediaPlayed(BookItem book, MediaItem item) {
        if (service != null && this.book.mediaList != null) {
            service.play(this.book.mediaList.indexOf(item));
        }
    }

    @Override
    public void onMediaStopped() {
        if (service != null) {
            service.stop();
        }
        // stopService ends the started state that startService began in onCreate; unbinding alone
        // would leave the service running.
        stopService(new Intent(this, MultimediaService.class));
        finish();
    }

    @Override
    public void onMediaPrepared(MediaItem mi) {
    }

    @Override
    public void onPlayStart() {
        showControls();
    }

    /** At the end of a lesson that has a next one, the "play next" prompt comes up. */
    @Override
    public void onMediaCompleted(MediaItem mi) {
        // The prompt appears only when the service reports a next lesson.
        if (service != null && service.hasNext()) {
            PlayNextDialogFragment.show(getSupportFragmentManager(), R.id.container_multimedia_next);
        }
    }

    @Override
    public void onMediaStateChanged(boolean isPlaying, MediaItem mi) {
        showControls();
    }

    @Override
    public void onMediaError(MediaItem mi) {
    }
}
