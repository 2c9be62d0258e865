/*
 * Checks two playlist rules under Robolectric. First, PlaylistTreeUtils.assignIndexes flattens a
 * section nested inside another, so its entries join the top section with new levels, parents and
 * positions. Second, a PlaylistFragment in download mode updates a lesson's MediaItem from
 * download broadcasts and from a LessonDownloadEvent. The node and lesson helpers build tree nodes
 * and media in which only the fields these checks read carry meaningful values. The download test
 * idles the main looper after each group of signals, so work posted there runs before the fields
 * are read.
 */
package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistFragment;
import com.bravano.vvportal.multimedia.playlist.PlaylistTreeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** How the lesson tree is flattened, and a playlist in download mode following the downloads. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * Passes the media's id, or -1 when there is none, and reuses id for the node's id, its name
     * suffix and another int argument. The leading 5 is the same number the download test gives
     * the CourseInfo, the BookItem and every broadcast's KEY_PARAM_COURSE_ID.
     */
    private static CourseMenuItem node(int id, int type, int level, MediaItem media) {
        return new CourseMenuItem(5, 0, id, "n" + id, level, id, type, media == null ? -1 : media.id, id, media, null, 1, 1, 0L);
    }

    /**
     * Builds a MediaItem whose id, title and loopback URL all come from id; every other field is
     * zero or null.
     */
    private static MediaItem lesson(int id) {
        return new MediaItem(id, 0, 0, id, "Lesson " + id, "http://127.0.0.1/" + id + ".mp3", null, 0, 0, 0L, 0, 0, 0, 0, 0, 0,
                0, null, null, 0L, 0, 0, 0, null, null, 0, 0, 0, null, 0, null, 0, null, null, null, 0, null);
    }

    @Test
    public void aNestedSectionsEntriesMoveUpIntoTheTopSectionAndAreNumberedInIt() {
        // Before flattening, top (level 0) holds nested (level 1) and after (level 1), and nested
        // holds inner (level 2).
        CourseMenuItem top = node(1, 1, 0, null), nested = node(2, 1, 1, null);
        CourseMenuItem inner = node(3, 3, 2, null), after = node(4, 3, 1, null);
        top.children.addAll(Arrays.asList(nested, after));
        nested.children.add(inner);
        PlaylistTreeUtils.assignIndexes(new ArrayList<>(Arrays.asList(top)), true);
        // After flattening, nested is gone from top's children and inner follows after, so the
        // nested section's entry is appended behind top's own entries.
        assertEquals(Arrays.asList(after, inner), top.children);
        // The level of inner drops from 2 to 1 to match its new depth directly under top.
        assertEquals(1, inner.level);
        assertSame(top, inner.parent);
        assertEquals(1, inner.positionInGroup);
    }

    @Test
    public void inDownloadModeTheRowsFollowTheLessonDownloads() {
        // The media and its menu node are linked both ways before the CourseInfo is built from
        // them.
        MediaItem first = lesson(11);
        CourseMenuItem item = node(11, 2, 1, first);
        first.menuItem = item;
        CourseInfo book = new CourseInfo(5, 3, "Course", null, null, null, 0L, 0, 1, 0L, Arrays.asList(first),
                new ArrayList<>(Arrays.asList(item)), 0, 1, null, null);
        // setup() takes the bare activity to resumed, so commitNow can attach the fragment at
        // once.
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PlaylistFragment.newInstance(book, new BookItem(5, 3), -1, true, false)).commitNow();

        // Progress 40 for lesson 11 of course 5 arrives before the start signal. The asserts then
        // expect progress 40 and state 1, so the start signal leaves the progress as it was.
        BroadcastHelper.sendBroadcast(new Intent("lesson_download_update_progress").putExtra("KEY_PARAM_COURSE_ID", 5)
                .putExtra("KEY_PARAM_LESSON_NO", 11).putExtra("KEY_PARAM_LESSON_PROGRESS", 40));
        BroadcastHelper.sendBroadcast(new Intent("lesson_download_start").putExtra("KEY_PARAM_COURSE_ID", 5)
                .putExtra("KEY_PARAM_LESSON_NO", 11));
        // another course's broadcast changes nothing
        BroadcastHelper.sendBroadcast(new Intent("lesson_download_error").putExtra("KEY_PARAM_COURSE_ID", 6)
                .putExtra("KEY_PARAM_LESSON_NO", 11));
        // Runs the tasks posted to the main looper so the receivers' work is done before the media
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, first.downloadProgress);
        assertEquals(1, first.downloadState);

        // The event for course 5 and lesson 11 moves progress to 100 and state to 3, as the
        // asserts after the next idle show.
        EventBus.getDefault().post(new LessonDownloadEvent(5, 11, 5, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, first.downloadProgress);
        assertEquals(3, first.downloadState);
        // Takes the activity through pause, stop and destroy so the fragment is torn down when the
        // test ends.
        controller.pause().stop().destroy();
    }
}
