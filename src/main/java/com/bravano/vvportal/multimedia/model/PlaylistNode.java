package com.bravano.vvportal.multimedia.model;

/**
 * The playlist entry being played: its table of contents item and its position in the list.
 */
public class PlaylistNode {
    public CourseMenuItem item;
    /**
     * Index of the item in the playlist the screen shows.
     */
    public int position;

    public PlaylistNode(CourseMenuItem item, int position) {
        this.item = item;
        this.position = position;
    }
}
