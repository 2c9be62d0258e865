/*
 * Groups one chapter's highlights under its index and title, and orders chapters by index so that
 * sorting a list of them puts them in ascending chapter order.
 */
package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The highlights of one chapter; chapters sort by their index.
 */
public class ChapterNotes implements Serializable, Comparable<ChapterNotes> {
    public int chapterIndex;
    public String chapterTitle;
    public List<NoteData> notes = new ArrayList<>();

    public ChapterNotes(int chapterIndex, String chapterTitle) {
        this.chapterIndex = chapterIndex;
        this.chapterTitle = chapterTitle;
    }

    @Override
    public int compareTo(ChapterNotes o) {
        // Only the index is compared, so two chapters with the same index compare as equal.
        return Integer.compare(chapterIndex, o.chapterIndex);
    }
}
