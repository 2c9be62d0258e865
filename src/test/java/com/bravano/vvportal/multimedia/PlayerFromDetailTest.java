/*
 * Runs the player end to end against a local signed-in portal server. The main host posts a
 * BookClickEvent for a course card, and the resulting intent builds the detail activity. A tapped
 * catalogue row yields the player intent, and startPlayer builds MultimediaActivity, creating and
 * binding MultimediaService at most once per test. The server serves silent WAV lesson files and,
 * in one test, an XOR-ciphered subtitle file. The tests cover the lesson and rich-text URLs,
 * playlist taps, the play, speed, subtitle and repeat buttons, the detail reopening while the
 * service keeps running, and a bought course opened from the shelf.
 */
package com.bravano.vvportal.multimedia;

import static com.bravano.vvportal.course.ui.CourseDetailTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.bookopen.BookOpenActions;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.exo.ExoPlayerWrapper;
import com.bravano.vvportal.prefs.MultimediaSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.touchv.aGM4nb2.R;

/**
 * The player as a user meets it: a course's detail page (Harbour Sounds, three lessons whose audio
 * the stand-in serves), its catalogue's lesson opening the player, the player's controls and
 * subtitles, the detail after the player closes, and a bought media course on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFromDetailTest {

    /**
     * Each controller stays null until its step runs in a test, and stop() skips the null ones.
     */
    private PortalStubServer server;
    private ServiceController<MultimediaService> serviceController;
    private MultimediaService service;
    private ActivityController<HostActivity> main;
    private ActivityController<HostActivity2> detail;
    private ActivityController<MultimediaActivity> player;

    /** A mono 8 kHz WAV of silence, the given milliseconds long. */
    private static byte[] wav(int ms) {
        // 8 samples per millisecond at 8 kHz: 30000 ms gives 240000 samples, 480000 data bytes and
        // a 480044-byte buffer.
        int samples = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    @Before
    public void start() throws Exception {
        // Signs the test user in on a fresh server; speed 1.0 makes one speed press give 1.25, and
        // subtitles start enabled and shown so the subtitle button's first press turns them off.
        server = ServerCalls.startSignedIn("alice", "alice-pass");
        MultimediaSettings.setPlaybackSpeed(1f);
        MultimediaSettings.setAudioRepeatMode(1);
        MultimediaSettings.setSubtitleEnabled(true);
        MultimediaSettings.setSubtitleShown(true);
        // the lessons' files (each wait moves the looper's clock, but a lesson plays out as fast as its data comes in)
        server.addLessonFile(2211, "media", wav(30000));
        server.addLessonFile(2212, "media", wav(30000));
        server.addLessonFile(2213, "media", wav(300));
    }

    /** The player screen starts the player's service; the system creates it and binds it for the screens that ask. */
    private ActivityController<MultimediaActivity> startPlayer(Intent opened) {
        // Fails at once if the tap opened anything other than the player screen.
        assertEquals(MultimediaActivity.class.getName(), opened.getComponent().getClassName());
        // The service is created and its binder registered only once, so a second player start in
        // the same test binds the same service.
        if (serviceController == null) {
            serviceController = Robolectric.buildService(MultimediaService.class).create();
            service = serviceController.get();
            shadowOf(BaseApplication.instance).setComponentNameAndServiceForBindService(
                    new ComponentName(BaseApplication.instance, MultimediaService.class), service.onBind(null));
        }
        return Robolectric.buildActivity(MultimediaActivity.class, opened).setup();
    }

    @After
    public void stop() {
        // Tears down player, detail and main in that order, then the service, then the server; the
        // null checks cover tests that stopped before a step.
        if (player != null) player.pause().stop().destroy();
        if (detail != null) detail.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (serviceController != null) serviceController.destroy();
        server.stop();
    }

    /** Unlike CourseDetailTest.waitFor, moves the main looper's clock: the player's position runs on it. */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // At most 600 rounds of 10 ms clock moves, 6 s of looper time, each with a 5 ms real
        // sleep; unlike the other waits it throws an AssertionError naming what never happened.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("no " + what);
    }

    /** The main screen's card of the course opens its detail page. */
    private HostActivity2 openDetail(int id, String name) {
        // The main host is built once per test; a later call reuses it, and the next started
        // activity is the detail for the newest click.
        if (main == null) main = Robolectric.buildActivity(HostActivity.class).setup();
        BookItem card = new BookItem(id, 4);
        card.name = name;
        // Posting on the default EventBus makes the main host start the detail; that intent is
        // captured from the host's shadow.
        EventBus.getDefault().post(new BookClickEvent(card));
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        detail = Robolectric.buildActivity(HostActivity2.class, opened).setup();
        return detail.get();
    }

    /** The detail's catalogue row of the lesson is tapped: the player opens and plays it. */
    private MultimediaActivity playFromCatalogue(HostActivity2 host, int row) throws InterruptedException {
        ViewPager pager = host.findViewById(R.id.pager_course_detail);
        // The catalogue is the pager's first child; the wait lasts until it exists and has an
        // adapter, so laying it out yields rows.
        waitFor(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getAdapter() != null, "catalogue");
        // laidOut measures and lays out the list so its row views exist; row indexes those
        // laid-out children.
        laidOut((RecyclerView) pager.getChildAt(0)).getChildAt(row).performClick();
        player = startPlayer(shadowOf(host).getNextStartedActivity());
        // The helper returns only once the service's player reports playing, so callers can assert
        // on playback right away.
        waitFor(() -> service.getPlayer() != null && service.getPlayer().isPlaying(), "playing lesson");
        return player.get();
    }

    private static String text(MultimediaActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aCourseOpenedFromItsDetailListsItsLessonsAndATapPlaysTheChosenOne() throws Exception {
        // repeating one lesson: here a lesson plays out as fast as its data comes in, and then the next one is not offered
        MultimediaSettings.setAudioRepeatMode(2);
        // Row 0 of course 221 is lesson 2211, "Morning gulls".
        MultimediaActivity screen = playFromCatalogue(openDetail(221, "Harbour Sounds"), 0);
        // the stand-in's lesson file plays, the lesson's rich text is asked at the API server over http
        assertEquals("Morning gulls", service.getPlayingMedia().title);
        // The lesson url points at lesson 2211's media file on the local server, over http to
        // 127.0.0.1.
        assertEquals("http://127.0.0.1:" + server.port() + "/manager/lessons/2211/media", service.getPlayingMedia().url);
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.container_web_multimedia_intro)).getChildAt(0);
        String richText = shadowOf(web).getLastLoadedUrl();
        // The web view's last loaded URL is compared whole, path and lessonId query included; the
        // test then fetches it to confirm the server returns the lesson's text.
        assertEquals("http://127.0.0.1:" + server.port() + "/manager/app/sv/lessonRichText/1475918356?lessonId=2211", richText);
        try (InputStream in = new URL(richText).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Gulls wake the harbour."));
        }

        RecyclerView list = laidOut(screen.findViewById(R.id.rv_multimedia_playlist));
        // Lays the list out on every poll since its rows arrive asynchronously; the third row is
        // the third lesson.
        waitFor(() -> laidOut(list).getChildCount() == 3, "three lessons in the playlist");
        assertEquals("Evening tide", ((TextView) list.getChildAt(2).findViewById(R.id.tv_course_menu_lesson_name)).getText().toString());
        list.getChildAt(2).performClick();
        // Waits on the track-name label, then checks the service agrees on what is playing.
        waitFor(() -> "Evening tide".equals(text(screen, R.id.tv_multimedia_track_name)), "the tapped lesson");
        assertEquals("Evening tide", service.getPlayingMedia().title);
    }

    private static float speed(MultimediaService service) throws Exception {
        // Reaches the ExoPlayer inside the service's wrapper through the same private field as in
        // ExoPlayerWrapperTest.
        java.lang.reflect.Field f = ExoPlayerWrapper.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((com.google.android.exoplayer2.SimpleExoPlayer) f.get(service.getPlayer())).getPlaybackParameters().speed;
    }

    @Test
    public void theControlsPauseAndResumeAndSetSpeedRepeatAndSubtitles() throws Exception {
        MultimediaActivity screen = playFromCatalogue(openDetail(221, "Harbour Sounds"), 0);
        View play = screen.findViewById(R.id.btn_multimedia_play);
        // While playing the button reads Pause; each click below toggles playback synchronously,
        // so no wait is needed before asserting.
        assertEquals("Pause", text(screen, R.id.btn_multimedia_play));
        play.performClick();
        assertFalse(service.getPlayer().isPlaying());
        assertEquals("Play", text(screen, R.id.btn_multimedia_play));
        play.performClick();
        assertTrue(service.getPlayer().isPlaying());

        screen.findViewById(R.id.btn_multimedia_speed).performClick();
        // From the 1.0 set in start(), one press gives 1.25 on both the label and the player's
        // parameters.
        assertEquals("1.25x", text(screen, R.id.btn_multimedia_speed));
        assertEquals(1.25f, speed(service), 0f);

        screen.findViewById(R.id.btn_multimedia_subtitle).performClick();
        assertEquals("Subtitles off", text(screen, R.id.btn_multimedia_subtitle));
        // The subtitle button writes the stored shown flag, so the next player screen starts with
        // it off.
        assertFalse(MultimediaSettings.isSubtitleShown());

        // repeating one lesson, the short last lesson plays again at its end, with no "play next" prompt
        screen.findViewById(R.id.btn_multimedia_repeat).performClick();
        assertEquals("Repeat one", text(screen, R.id.btn_multimedia_repeat));
        RecyclerView list = laidOut(screen.findViewById(R.id.rv_multimedia_playlist));
        waitFor(() -> laidOut(list).getChildCount() == 3, "playlist");
        list.getChildAt(2).performClick();
        // First the 300 ms lesson must pass 150 ms, then fall back under 100, which only happens
        // when it starts over; the unchanged title and missing next button confirm it repeated and
        // didn't move on.
        waitFor(() -> service.getPlayer().getCurrentPosition() > 150, "the last lesson under way");
        waitFor(() -> service.getPlayer().getCurrentPosition() < 100, "the last lesson again");
        assertEquals("Evening tide", service.getPlayingMedia().title);
        assertNull(screen.findViewById(R.id.btn_play_next_next));
    }

    @Test
    public void aLessonWithSubtitlesShowsTheCueAtThePlayersPosition() throws Exception {
        // the subtitle file as the server keeps it, in the file cipher
        byte[] srt = "1\n00:00:00,000 --> 00:01:00,000\nGulls call at dawn\n".getBytes(StandardCharsets.UTF_8);
        byte[] key = "stand-in-file-key".getBytes(StandardCharsets.UTF_8);
        // A 4-byte ASCII header, then each SRT byte XORed with key[i % key.length], so the key
        // repeats along the text.
        byte[] ciphered = new byte[4 + srt.length];
        System.arraycopy("STSF".getBytes(StandardCharsets.US_ASCII), 0, ciphered, 0, 4);
        for (int i = 0; i < srt.length; i++) ciphered[4 + i] = (byte) (srt[i] ^ key[i % key.length]);
        // Added for lesson 2211 before the lesson is opened, so the player can fetch it together
        // with the lesson.
        server.addLessonFile(2211, "subtitle", ciphered);

        MultimediaActivity screen = playFromCatalogue(openDetail(221, "Harbour Sounds"), 0);
        TextView cue = screen.findViewById(R.id.tv_multimedia_subtitle);
        waitFor(() -> cue.getVisibility() == View.VISIBLE, "subtitle cue");
        assertEquals("Gulls call at dawn", cue.getText().toString());
        screen.findViewById(R.id.btn_multimedia_subtitle).performClick();
        // Pressing the subtitle button hides the cue view entirely (GONE), not just its text.
        waitFor(() -> cue.getVisibility() == View.GONE, "hidden subtitles");
    }

    @Test
    public void theCourseDetailShowsAgainAfterThePlayerCloses() throws Exception {
        playFromCatalogue(openDetail(221, "Harbour Sounds"), 1);
        // The player is destroyed and nulled so stop() won't destroy it twice; detail needs no
        // nulling because openDetail below replaces it.
        player.pause().stop().destroy();
        player = null;
        detail.pause().stop().destroy();

        // the service plays on; the course's detail page opens again and shows the course
        assertTrue(MultimediaService.isRunning());
        HostActivity2 again = openDetail(221, "Harbour Sounds");
        // The reopened detail comes from the main host built at the first openDetail, and its
        // header fills in asynchronously.
        TextView name = again.findViewById(R.id.tv_course_detail_book_name);
        waitFor(() -> "Harbour Sounds".equals(name.getText().toString()), "course header");
    }

    @Test
    public void aBoughtMediaCourseOnTheShelfOpensThePlayer() throws Exception {
        // Alice looks at Whale Songs (its lessons are kept) and buys it; the payment goes through outside the app
        TextView name = openDetail(204, "Whale Songs").findViewById(R.id.tv_course_detail_book_name);
        waitFor(() -> "Whale Songs".equals(name.getText().toString()), "course header");
        // Marked bought on the server only after the detail has loaded, so the shelf learns of the
        // purchase only from the refresh below.
        server.markBought("alice", 204);

        // The shelf fragment belongs to the main host that openDetail built.
        BookshelfFragment shelf = (BookshelfFragment) main.get().getSupportFragmentManager().findFragmentByTag("TAB_BOOKSHELF");
        // Called with an empty callback; the test then polls the shelf list until the course shows
        // up.
        BookOpenActions.requestRecordUpdate("t", () -> { });
        RecyclerView rv = shelf.getView().findViewById(R.id.rv_book_shelf);
        View[] cell = new View[1];
        int[] cells = new int[1];
        // Each poll lays out the list and counts the cells named Whale Songs, keeping the last
        // match; the count restarts at zero on every poll.
        waitFor(() -> {
            laidOut(rv);
            cells[0] = 0;
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tv = rv.getChildAt(i).findViewById(R.id.tv_shelf_book_name);
                if (tv != null && "Whale Songs".contentEquals(tv.getText())) {
                    cell[0] = rv.getChildAt(i);
                    cells[0]++;
                }
            }
            return cell[0] != null;
        }, "shelf cell");
        // one cell: the bought course's row is the one its detail stored
        assertEquals(1, cells[0]);
        // Tapping the cover starts the player from the main host, so the intent is read from that
        // host's shadow.
        cell[0].findViewById(R.id.iv_shelf_book_cover).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(opened);
        player = startPlayer(opened);
        // Passes once the screen names the course's first lesson, "Humpback calls", as the track
        // being played.
        waitFor(() -> "Humpback calls".equals(text(player.get(), R.id.tv_multimedia_track_name)), "first lesson");
    }
}
