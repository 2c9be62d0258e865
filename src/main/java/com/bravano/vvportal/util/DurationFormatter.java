package com.bravano.vvportal.util;

import android.content.Context;

import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.MenuNode;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Locale;

/** Countdown texts, and where a lesson stands in a course's lesson list. */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** Milliseconds as "HH:mm:ss"; the hours are not wrapped at a day (90000000 gives "25:00:00"). */
    public static String format(long millis) {
        // Integer division drops the rest under a second: 1999 ms shows as "00:00:01".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Seconds left as "HH:mm:ss", as the purchase records show a team buy's time left. */
    public static String format(long seconds, Context context) {
        // Converts to milliseconds first, so 3661 gives "01:01:01".
        return format(seconds * 1000L);
    }

    /**
     * The index in the course's lesson list (lessons in table-of-contents order, each counted once
     * whether the menu is flat or nested) of the lesson whose lesson position is {@code position},
     * or -1 when the menu has no such lesson.
     */
    public static int findLessonIndex(List<CourseMenuItem> menuItems, int position) {
        // The identity set counts each lesson object once, even when it can be reached twice in
        // the menu.
        return findLessonIndex(menuItems, position, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static int findLessonIndex(List<? extends MenuNode> nodes, int position, Set<MenuNode> counted) {
        if (nodes == null) {
            return -1;
        }
        for (MenuNode node : nodes) {
            // Every node must be a CourseMenuItem, or the cast throws ClassCastException.
            CourseMenuItem item = (CourseMenuItem) node;
            // The lesson is added before its position is compared, so each lesson passed over
            // still counts. A lesson already counted makes add() false, so it neither matches nor
            // raises the count.
            if (item.isLesson() && counted.add(item) && item.lessonPosition == position) {
                // Zero-based: the third distinct lesson gives 2.
                return counted.size() - 1;
            }
            // Children are searched right after their parent, depth first, so nested lessons count
            // in table-of-contents order.
            int index = findLessonIndex(item.children, position, counted);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }

    /** The lesson with this id in the list, or null (also for a null list). */
    public static MediaItem findMediaItem(List<MediaItem> lessons, int id) {
        if (lessons != null) {
            for (MediaItem lesson : lessons) {
                if (lesson.id == id) {
                    return lesson;
                }
            }
        }
        return null;
    }
}
