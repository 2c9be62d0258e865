/*
 * Opens a two-lesson media book the way the detail page does, then checks the player screen. Setup
 * creates MultimediaService directly and registers its binder with the shadow application, so the
 * activity's bind reaches that same instance. It builds a one-unit menu tree whose lessons point
 * at short silent WAV files. It launches the first lesson through BookLauncher from a plain
 * activity, builds MultimediaActivity from the captured intent, and waits until the service
 * reports a playing media. The tests check the playlist rows, a tap that switches lessons, and the
 * end-of-lesson prompt's replay button and countdown.
 */
package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.bookopen.BookLauncher;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playlist.PlaylistTreeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.touchv.aGM4nb2.R;

/** A media book opened in the player screen: its lesson list, a tapped lesson, the "play next" prompt. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaPlayerTest {

    private ServiceController<MultimediaService> serviceController;
    private MultimediaService service;
    /**
     * The same list object handed to the book, so selection state written into these MediaItems
     * during playback can be read here.
     */
    private List<MediaItem> lessons;
    private MultimediaActivity player;
    private org.robolectric.android.controller.ActivityController<MultimediaActivity> playerController;

    /**
     * 8000 / 4 = 2000 samples, a quarter second of silence: 4000 data bytes after the 44-byte
     * header. Returns a file: URI string used as the lesson url.
     */
    private static String wav(String name) throws Exception {
        int samples = 8000 / 4;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        File f = new File(BaseApplication.instance.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f.toURI().toString();
    }

    /**
     * Only id, title and url vary, and the id is also given as the fourth argument; every other
     * field is zero or null.
     */
    private static MediaItem lesson(int id, String title, String url) {
        return new MediaItem(id, 0, 0, id, title, url, null, 0, 0, 0L, 0, 0, 0, 0, 0, 0, 0, null, null, 0L, 0, 0, 0,
                null, null, 0, 0, 0, null, 0, null, 0, null, null, null, 0, null);
    }

    /**
     * Type 1 rows get 0 in the fifth argument and other types 1; the media id is -1 when there is
     * no media. A given lesson and its menu row are made to refer to each other.
     */
    private static CourseMenuItem menu(int id, int parentId, String name, int type, int position, MediaItem media) {
        CourseMenuItem item = new CourseMenuItem(5, parentId, id, name, type == 1 ? 0 : 1, id, type, media == null ? -1 : media.id,
                position, media, null, 1, 1, 0L);
        if (media != null) media.menuItem = item;
        return item;
    }

    /**
     * Moves the looper clock 10 ms and sleeps 5 ms per round, at most 500 rounds; it doesn't fail
     * by itself, so the callers' assertions catch a condition that never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    @Before
    public void openTheMediaBook() throws Exception {
        serviceController = Robolectric.buildService(MultimediaService.class).create();
        service = serviceController.get();
        // Robolectric starts no real service for bindService; this maps the service's component
        // name to the binder from the instance created above.
        shadowOf(BaseApplication.instance).setComponentNameAndServiceForBindService(
                new ComponentName(BaseApplication.instance, MultimediaService.class), service.onBind(null));

        MediaItem first = lesson(11, "Lesson 1", wav("l1.wav"));
        MediaItem second = lesson(12, "Lesson 2", wav("l2.wav"));
        // Unit 1 (id 100, parent 0, type 1, no media, position -1) holds Lesson 1 and Lesson 2
        // (type 2, parent 100, positions 1 and 2).
        ArrayList<CourseMenuItem> menu = new ArrayList<>(Arrays.asList(
                menu(100, 0, "Unit 1", 1, -1, null), menu(101, 100, "Lesson 1", 2, 1, first), menu(102, 100, "Lesson 2", 2, 2, second)));
        PlaylistTreeUtils.linkParents(menu);
        BookItem mediaBook = new BookItem(5, 3);
        mediaBook.name = "Listening";
        mediaBook.mediaList = Arrays.asList(first, second);
        lessons = mediaBook.mediaList;

        // the detail page opens the media book's first lesson
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 opens the first lesson.
        BookLauncher.getInstance().openLessonFromInfo(detail, mediaBook, 0, false);
        // The launcher starts the player from the detail activity, so the intent is taken from
        // that activity's shadow and used to build the real screen.
        playerController = Robolectric.buildActivity(MultimediaActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        player = playerController.get();
        // Setup ends only once the service has a playing media, so each test begins with lesson 1
        // under way.
        await(() -> service.getPlayingMedia() != null);
    }

    @After
    public void close() {
        // The screen goes through pause, stop and destroy before the service it is bound to is
        // destroyed.
        playerController.pause().stop().destroy();
        serviceController.destroy();
    }

    /**
     * Measures and lays out on every poll, because rows exist only after layout and the list data
     * may arrive late; waits for three rows, the unit folder and the two lessons.
     */
    private RecyclerView list() throws InterruptedException {
        RecyclerView rv = player.findViewById(R.id.rv_multimedia_playlist);
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 800);
            return rv.getChildCount() == 3;
        });
        return rv;
    }

    @Test
    public void theListShowsTheLessonTreeAndATappedLessonPlaysAndIsMarked() throws Exception {
        RecyclerView rv = list();
        assertEquals("Unit 1", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_course_menu_folder_name)).getText().toString());
        assertEquals("Lesson 2", ((TextView) rv.getChildAt(2).findViewById(R.id.tv_course_menu_lesson_name)).getText().toString());
        // Lesson 1 starts with selectState 1; after the tap below it drops to 0.
        assertEquals(1, lessons.get(0).selectState);
        assertEquals("Lesson 1", ((TextView) player.findViewById(R.id.tv_multimedia_track_name)).getText().toString());

        // Child 2 is Lesson 2's row, after the folder and Lesson 1.
        rv.getChildAt(2).performClick();
        await(() -> lessons.get(1).isSelected());
        assertEquals("Lesson 2", service.getPlayingMedia().title);
        assertEquals(0, lessons.get(0).selectState);
        assertEquals("Lesson 2", ((TextView) player.findViewById(R.id.tv_multimedia_track_name)).getText().toString());
        // Lesson 2 is the last lesson, so the next-track label shows the no-next text.
        assertEquals("No next lesson", ((TextView) player.findViewById(R.id.tv_multimedia_next_track)).getText().toString());
    }

    @Test
    public void atTheEndOfALessonReplayReplaysItAndTheCountdownPlaysTheNext() throws Exception {
        // A one-element array lets the lambda store the view it finds.
        View[] replay = new View[1];
        // The lesson is only 250 ms long, so letting the clock run lets it end and bring up the
        // play-next prompt.
        await(() -> (replay[0] = player.findViewById(R.id.btn_play_next_replay)) != null);
        assertNotNull("the prompt comes up at the end of lesson 1", replay[0]);
        replay[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Replay dismisses the prompt at once and keeps lesson 1 playing.
        assertNull(player.findViewById(R.id.btn_play_next_replay));
        assertEquals("Lesson 1", service.getPlayingMedia().title);

        // The replayed lesson ends again and the prompt returns, this time left untouched.
        await(() -> player.findViewById(R.id.btn_play_next_next) != null);
        // 5.3 s of looper time with no tap is enough for the prompt's countdown to run out and
        // move on to lesson 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5300));
        assertEquals("Lesson 2", service.getPlayingMedia().title);
        // Moving to the next lesson leaves the player usable, not released.
        assertTrue(service.getPlayer().isValid());
    }
}
