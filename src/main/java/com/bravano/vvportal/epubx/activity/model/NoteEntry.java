package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * A row of the note list: a highlight with its chapter, and the chapter title when the row shows
 * one.
 */
public class NoteEntry implements Serializable {
    public int chapterIndex;
    public String chapterTitle;
    public NoteData note;

    /**
     * The NoteData reference is stored as given, so a change made to that object shows in this
     * row.
     */
    public NoteEntry(int chapterIndex, String chapterTitle, NoteData note) {
        this.chapterIndex = chapterIndex;
        this.chapterTitle = chapterTitle;
        this.note = note;
    }
}
