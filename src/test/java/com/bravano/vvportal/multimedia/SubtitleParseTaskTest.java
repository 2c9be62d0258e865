/*
 * Checks that SubtitleParseTask turns a stored subtitle file into a SubtitleTrack of timed cues.
 * store writes the file at the path StorageUtils.getSubtitleFile gives for an id and URL, either
 * XOR-ed with a repeating key behind a four-byte header or as plain text. parse runs the task and
 * returns the track handed to its callback. The tests cover an enciphered file, a plain one and
 * one that was never written.
 */
package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravano.vvportal.media.task.SubtitleParseTask;
import com.bravano.vvportal.multimedia.subtitle.SubtitleTrack;
import com.bravano.vvportal.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A downloaded (encrypted) SRT file becomes the lesson's subtitle cues. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParseTaskTest {

    /**
     * There are two cues: the first spans two text lines and the second uses the hour field. So
     * 00:01:02,500 is 62 × 1000 + 500 = 62500 ms, and 01:00:00,250 is 3600000 + 250 = 3600250 ms.
     */
    private static final String SRT = "1\n00:00:01,500 --> 00:00:03,000\nHello\nthere\n\n"
            + "2\n00:01:02,500 --> 01:00:00,250\nSecond\n";

    /** Writes the subtitle as the download leaves it: in the file cipher, or plain. */
    private static void store(int id, String url, String text, boolean encrypt) throws Exception {
        // Creates the parent folders first, since the subtitle path may not exist yet in a fresh
        // sandbox.
        File f = StorageUtils.getSubtitleFile(id, url);
        f.getParentFile().mkdirs();
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (encrypt) {
                byte[] key = "stand-in-file-key".getBytes(StandardCharsets.UTF_8);
                // Each byte is XOR-ed with the key byte at the same index modulo the key length,
                // cycling through the key.
                for (int i = 0; i < data.length; i++) data[i] ^= key[i % key.length];
                out.write("STSF".getBytes(StandardCharsets.US_ASCII));
            }
            out.write(data);
        }
    }

    private static SubtitleTrack parse(int id, String url) {
        // The one-element array lets the lambda store the track, since a captured local must be
        // effectively final.
        SubtitleTrack[] result = new SubtitleTrack[1];
        new SubtitleParseTask(id, url, (resourceId, path, track) -> result[0] = track)
                .executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void everyCueIsParsedWithItsTimesWithOrWithoutATrailingBlankLine() throws Exception {
        // The same text is parsed with and without an extra trailing newline, and each pass
        // overwrites the same file.
        for (String text : new String[]{SRT, SRT + "\n"}) {
            store(7, "http://x/sub.srt", text, true);
            SubtitleTrack track = parse(7, "http://x/sub.srt");
            assertEquals(2, track.cues.size());
            assertEquals(1500, track.cues.get(0).start);
            assertEquals(3000, track.cues.get(0).end);
            assertEquals("Hello\nthere", track.cues.get(0).text);
            // The second cue's id is 1 although the file numbers it 2, so the parsed id is not the
            // number written in the SRT.
            assertEquals(1, track.cues.get(1).id);
            assertEquals(62500, track.cues.get(1).start);
            assertEquals(3600250, track.cues.get(1).end);
            assertEquals("Second", track.cues.get(1).text);
        }
    }

    @Test
    public void aFileThatDoesNotDecryptOrIsMissingGivesAnEmptyTrack() throws Exception {
        // A file written without the cipher yields zero cues, and so does id 9, for which nothing
        // was stored.
        store(8, "http://x/plain.srt", SRT, false);
        assertEquals(0, parse(8, "http://x/plain.srt").cues.size());
        assertEquals(0, parse(9, "http://x/none.srt").cues.size());
    }
}
