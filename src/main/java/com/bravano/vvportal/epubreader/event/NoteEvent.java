package com.bravano.vvportal.epubreader.event;

/**
 * EventBus event: add a note to the selected text of a chapter.
 */
public class NoteEvent {
    public int chapterIndex;
    public int position;
    public String text;
    public int top;
    public int left;
    public String note;
    public String color;

    /**
     * The reader's handler uses only chapterIndex, text and position. The other fields are carried
     * along.
     */
    public NoteEvent(int chapterIndex, int position, String text, int top, int left, String note, String color) {
        this.chapterIndex = chapterIndex;
        this.position = position;
        this.text = text;
        this.top = top;
        this.left = left;
        this.note = note;
        this.color = color;
    }
}
