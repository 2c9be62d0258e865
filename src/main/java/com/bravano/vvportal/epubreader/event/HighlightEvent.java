package com.bravano.vvportal.epubreader.event;

/**
 * EventBus event: a highlight (note) of a chapter is removed; position is its row in the note
 * list, or -1.
 */
public class HighlightEvent {
    public int chapterIndex;
    public String noteId;
    /**
     * This is -1 when the removal does not come from a row of the note list.
     */
    public int position;

    public HighlightEvent(int chapterIndex, String noteId, int position) {
        this.chapterIndex = chapterIndex;
        this.noteId = noteId;
        this.position = position;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getPosition() {
        return position;
    }
}
