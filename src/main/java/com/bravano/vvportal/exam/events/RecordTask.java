/*
 * Groups an index, a media source, a record and a position, all public and writable, with a final
 * id set once at construction.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.record.RecordInfo;

public class RecordTask {
    public int index;
    public MediaItem source;
    public RecordInfo record;
    public int position;
    public final int id;

    public RecordTask(int index, MediaItem source, RecordInfo record, int position, int id) {
        this.index = index;
        this.source = source;
        this.record = record;
        this.position = position;
        this.id = id;
    }
}
