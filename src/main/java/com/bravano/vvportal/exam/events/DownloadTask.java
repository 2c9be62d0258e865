/*
 * Describes one download: the id, title, size, media source and course stay fixed once built,
 * while progress and total are public and writable so they can be updated.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

public class DownloadTask {
    public final int id;
    public int progress;
    public int total;
    public final BookItem course;
    public final MediaItem source;
    public final String title;
    public final int size;

    public DownloadTask(int progress, int total, MediaItem source, BookItem course,
                        int resourceId, String title, int size) {
        // The id field is filled from the resourceId argument.
        this.id = resourceId;
        this.progress = progress;
        this.total = total;
        this.course = course;
        this.source = source;
        this.title = title;
        this.size = size;
    }
}
