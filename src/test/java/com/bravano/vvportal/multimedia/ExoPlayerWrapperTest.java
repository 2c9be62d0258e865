/*
 * Drives ExoPlayerWrapper directly with synthetic audio and a callback that records event names in
 * arrival order. Because the order is kept, a test can check both which events came and that no
 * others did. The first test plays a half-second silent WAV through prepare, prepareAsync, start,
 * a speed change and a seek to the end. The second feeds an HLS playlist whose segment is missing
 * and a progressive file that doesn't exist, and expects a single error from each. The playback
 * speed is read from the wrapper's private player field by reflection.
 */
package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.multimedia.playback.exo.ExoPlayerWrapper;
import com.bravano.vvportal.multimedia.playback.exo.MediaPlayerListener;
import com.bravano.vvportal.prefs.MultimediaSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerWrapperTest {

    static class Reports implements MediaPlayerListener.Callback {
        final List<String> events = new ArrayList<>();
        /**
         * Stays -1 until onPrepared stores the reported duration, so a run that never prepared
         * can't pass as a zero-length track.
         */
        int duration = -1;

        @Override
        public void onVideoSizeChanged(int width, int height) {
            events.add("size");
        }

        @Override
        public void onCompletion() {
            events.add("completion");
        }

        @Override
        public void onPrepared(int what, int extra, int duration) {
            events.add("prepared");
            this.duration = duration;
        }

        @Override
        public void onError() {
            events.add("error");
        }
    }

    /**
     * Writes the 44-byte WAV header for mono 16-bit PCM at 8000 Hz, followed by zeroed samples.
     * For 500 ms that is 4000 samples and 8000 data bytes, a RIFF size of 36 + 8000 = 8036 and an
     * 8044-byte buffer. The byte rate is rate * 2 and the block align is 2, for one two-byte
     * channel.
     */
    private static File wav(int millis) throws Exception {
        int rate = 8000, samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // Always the same file name, so each call overwrites the previous tone.
        File f = new File(BaseApplication.instance.getCacheDir(), "tone.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    /**
     * idleFor moves the looper clock forward 10 ms per round, so delayed messages fire, and the
     * sleep lets the player's own threads progress; at most 500 rounds, with no failure if the
     * condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static float speed(ExoPlayerWrapper wrapper) throws Exception {
        // Reads the private field named "player"; renaming that field makes this helper throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = ExoPlayerWrapper.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((com.google.android.exoplayer2.SimpleExoPlayer) f.get(wrapper)).getPlaybackParameters().speed;
    }

    @Test
    public void progressiveSourcePreparesPlaysAndCompletes() throws Exception {
        // Stored before prepare, so the speed check further down shows that prepare picks it up.
        MultimediaSettings.setPlaybackSpeed(1.5f);
        Reports reports = new Reports();
        ExoPlayerWrapper player = new ExoPlayerWrapper(reports);
        player.prepare(BaseApplication.instance, Uri.fromFile(wav(500)), false, false);
        player.prepareAsync();
        await(() -> reports.events.contains("prepared"));
        assertEquals("prepared", reports.events.get(0));
        // A 500 ms WAV reports 500, so the duration arrives in milliseconds.
        assertEquals(500, reports.duration);
        player.start();
        assertTrue(player.isPlaying());
        // the saved speed (1.5) is applied at prepare, and again after a change
        assertEquals(1.5f, speed(player), 0f);
        MultimediaSettings.setPlaybackSpeed(2f);
        // After this call the player runs at the newly stored 2.0, so applyVolume is what re-reads
        // the saved speed.
        player.applyVolume();
        assertEquals(2f, speed(player), 0f);
        // Seeking to the track's duration ends it at once, so completion follows without playing
        // through.
        player.seekTo(500);
        await(() -> reports.events.contains("completion"));
        // Exactly "prepared" then "completion": an audio-only source brings no size event and no
        // error.
        assertEquals(2, reports.events.size());
        player.release();
        assertFalse(player.isValid());
    }

    @Test
    public void hlsAndProgressiveSourcesThatCannotLoadReportAnError() throws Exception {
        File dir = BaseApplication.instance.getCacheDir();
        File playlist = new File(dir, "lesson.m3u8");
        try (FileOutputStream out = new FileOutputStream(playlist)) {
            // A minimal HLS media playlist naming one 10-second segment that is not on disk, so
            // loading fails at the segment.
            out.write(("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nmissing.ts\n#EXT-X-ENDLIST\n").getBytes());
        }
        // Each row holds a URI and the value passed as prepare's third argument: true for the
        // playlist, false for the missing mp3.
        Object[][] sources = {{Uri.fromFile(playlist), true}, {Uri.fromFile(new File(dir, "missing.mp3")), false}};
        for (Object[] source : sources) {
            Reports reports = new Reports();
            ExoPlayerWrapper player = new ExoPlayerWrapper(reports);
            player.prepare(BaseApplication.instance, (Uri) source[0], (Boolean) source[1], true);
            player.prepareAsync();
            await(() -> reports.events.contains("error"));
            // The whole list must be just the error, with no "prepared" before it.
            assertEquals("[error]", reports.events.toString());
            player.release();
        }
    }
}
