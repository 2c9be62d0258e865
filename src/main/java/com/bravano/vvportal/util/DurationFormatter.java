package com.bravano.vvportal.util;

import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.playlist.MenuNode;

import java.util.List;
import java.util.Locale;

/** Countdown texts, and where a lesson stands in a course's lesson list. */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** Milliseconds as "HH:mm:ss"; the hours are not wrapped at a day (90000000 gives "25:00:00"). */
    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The index in the course's lesson list (lessons in table-of-contents order) of the lesson whose
     * lesson position is {@code position}, or -1 when the menu has no such lesson.
     */
    public static int findLessonIndex(List<CourseMenuItem> menuItems, int position) {
        int[] count = {0};
        return findLessonIndex(menuItems, position, count);
    }

    private static int findLessonIndex(List<? extends MenuNode> nodes, int position, int[] count) {
        if (nodes == null) {
            return -1;
        }
        for (MenuNode node : nodes) {
            CourseMenuItem item = (CourseMenuItem) node;
            if (item.isLesson()) {
                if (item.lessonPosition == position) {
                    return count[0];
                }
                count[0]++;
            }
            int index = findLessonIndex(item.children, position, count);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }
}
