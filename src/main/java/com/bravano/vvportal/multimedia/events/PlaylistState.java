/*
 * Groups a course, its series, its playlist, one node of that playlist and a sequence number into
 * a single object, with every field final and set once by the constructor.
 */
package com.bravano.vvportal.multimedia.events;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.PlaylistNode;

public class PlaylistState {
    public final BookItem course;
    public final Series series;
    public final CourseInfo playlist;
    public final PlaylistNode node;
    public final int seq;

    public PlaylistState(BookItem course, Series series, CourseInfo playlist, PlaylistNode node, int seq) {
        this.course = course;
        this.series = series;
        this.playlist = playlist;
        this.node = node;
        this.seq = seq;
    }
}
