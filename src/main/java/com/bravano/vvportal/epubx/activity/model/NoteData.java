package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * One highlight of a chapter: its id, the highlighted text, the note the reader wrote on it (may be
 * empty) and when it was made, as shown.
 */
public class NoteData implements Serializable {
    public String noteId;
    public String autoNote;
    /**
     * NoteDialogueFragment overwrites this with the edit box text, which is never null; empty
     * means no note.
     */
    public String userNote;
    /**
     * This is display text and is not parsed.
     */
    public String time;

    public NoteData(String noteId, String autoNote, String userNote, String time) {
        this.noteId = noteId;
        this.autoNote = autoNote;
        this.userNote = userNote;
        this.time = time;
    }
}
