package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistFragment;
import com.bravano.vvportal.recyclerview.adapter.CourseMenuAdapter;
import com.bravano.vvportal.util.DurationFormatter;

import java.util.ArrayList;

/**
 * What the playlist does when a lesson's download moves on: the lesson (by its id, the broadcasts'
 * lesson number) takes the download state or progress, and its row is redrawn.
 */
public final class PlaylistActions {

    private PlaylistActions() {
    }

    /** Download states: 1 downloading, 2 stopped, 3 done, 4 waiting, 5 failed. */
    public static void setLessonState(int lessonNo, int state, CourseInfo book, PlaylistFragment fragment) {
        // No book, or no lesson with this number, changes nothing and redraws nothing.
        MediaItem lesson = findLesson(book, lessonNo);
        if (lesson != null) {
            lesson.downloadState = state;
            refreshRow(lesson, fragment);
        }
    }

    public static void setLessonProgress(int lessonNo, int progress, BookItem course, CourseInfo book, PlaylistFragment fragment) {
        MediaItem lesson = findLesson(book, lessonNo);
        if (lesson != null) {
            lesson.downloadProgress = progress;
            refreshRow(lesson, fragment);
        }
    }

    /** Redraws the lesson rows only, or every row. */
    public static void refreshItems(ArrayList<CourseMenuItem> menuItems, CourseMenuAdapter adapter, boolean onlyLessons) {
        if (!onlyLessons) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Walks adapter.items, not menuItems, so the positions notified are the adapter's own.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).isLesson()) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    private static MediaItem findLesson(CourseInfo book, int lessonNo) {
        return book != null ? DurationFormatter.findMediaItem(book.mediaList, lessonNo) : null;
    }

    private static void refreshRow(MediaItem lesson, PlaylistFragment fragment) {
        // A lesson whose menu item is not in the fragment's playlist (-1) keeps the new value but
        // no row is redrawn.
        int row = fragment.getPlaylistItems().indexOf(lesson.menuItem);
        if (row != -1) {
            fragment.refreshItem(row);
        }
    }
}
