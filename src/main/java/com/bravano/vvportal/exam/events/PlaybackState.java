/*
 * Bundles what a playback needs: the book item, course info and menu item, a start and end range,
 * a position, and fixed loop and autoPlay switches. The shorter constructors chain into the
 * longest one, so every instance goes through a single assignment path.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

import java.util.List;

public class PlaybackState {
    public List<BookMatch> items;
    public final boolean loop;
    public final boolean autoPlay;
    public int start;
    public int end;
    public int position;
    public BookItem source;
    public CourseInfo player;
    public CourseMenuItem recorder;

    public PlaybackState(BookItem source, CourseInfo player,
                         CourseMenuItem recorder, int resourceId,
                         int start, int end) {
        // Delegates with position 0 and autoPlay false, and that constructor in turn leaves loop
        // false.
        this(source, player, recorder, resourceId, start, end, false, 0, false);
    }

    public PlaybackState(BookItem source, CourseInfo player,
                         CourseMenuItem recorder, int resourceId,
                         int start, int end,
                         boolean flag,
                         int position, boolean autoPlay) {
        // Passes loop as false; loop and autoPlay are final, so they can only be chosen at
        // construction.
        this(source, player, recorder, resourceId, start, end, flag, position, autoPlay, false);
    }

    public PlaybackState(BookItem source, CourseInfo player,
                         CourseMenuItem recorder, int resourceId,
                         int start, int end,
                         boolean flag,
                         int position, boolean autoPlay, boolean loop) {
        this.loop = loop;
        this.autoPlay = autoPlay;
        this.start = start;
        this.end = end;
        this.position = position;
        this.source = source;
        this.player = player;
        this.recorder = recorder;
    }
}
