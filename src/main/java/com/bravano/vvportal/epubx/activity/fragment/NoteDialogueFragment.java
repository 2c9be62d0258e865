/*
 * Shows one highlight's text with an editable note in a dialog and acts on the reader's shared
 * note list in ReaderSettings. The chapter index, note id and list row travel in the arguments
 * Bundle and are read back when the view is built. Both the view setup and the save button find
 * the note by searching that shared list. Save edits the found NoteData in place, while delete
 * only posts an event and leaves the list itself alone.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.epubreader.event.HighlightEvent;
import com.bravano.vvportal.epubx.activity.model.ChapterNotes;
import com.bravano.vvportal.epubx.activity.model.NoteData;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * One highlight of the book: its text and the reader's note on it. Save keeps the note; delete
 * posts a HighlightEvent for the highlight (with its row in the note list, or -1), which removes it.
 */
public class NoteDialogueFragment extends DialogFragment {

    /**
     * Filled from the arguments in onCreateView, not by newInstance, so they hold values only once
     * the view has been created.
     */
    private int chapterIndex;
    private String noteId;
    private int position;

    /**
     * Use this factory rather than the bare constructor, because onCreateView reads all three
     * values from getArguments() and has no fallback when arguments are absent.
     */
    public static NoteDialogueFragment newInstance(int chapterIndex, String noteId, int position) {
        NoteDialogueFragment fragment = new NoteDialogueFragment();
        Bundle args = new Bundle();
        args.putInt("chapterIndex", chapterIndex);
        args.putString("noteId", noteId);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /** The highlight in the reader's notes, or null when it is gone. */
    private NoteData findNote() {
        // Linear search of every chapter whose index matches, returning the first note with an
        // equal id. If no note matches, or noteId is null, the loop ends and null is returned.
        for (ChapterNotes chapter : ReaderSettings.getInstance().pageEvents) {
            if (chapter.chapterIndex == chapterIndex) {
                for (NoteData note : chapter.notes) {
                    if (note.noteId.equals(noteId)) {
                        return note;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments each time the view is built, so the values also come back after
        // the platform recreates the fragment.
        chapterIndex = getArguments().getInt("chapterIndex");
        noteId = getArguments().getString("noteId");
        position = getArguments().getInt("position");

        View rootView = inflater.inflate(R.layout.fragment_note_dialogue, container, false);
        TextView text = rootView.findViewById(R.id.tv_note_dialogue_text);
        EditText userNote = rootView.findViewById(R.id.et_note_dialogue_note);
        // When the note is missing, both views keep their layout defaults; save then changes
        // nothing and only closes the dialog.
        NoteData note = findNote();
        if (note != null) {
            text.setText(note.autoNote);
            userNote.setText(note.userNote);
        }
        rootView.findViewById(R.id.btn_note_dialogue_save).setOnClickListener(v -> {
            // Searched again at tap time instead of reusing note, so a highlight removed while the
            // dialog was open is not written to.
            NoteData current = findNote();
            if (current != null) {
                current.userNote = userNote.getText().toString();
                // Nothing here stores the notes; this shared flag only marks them as edited.
                ReaderSettings.getInstance().notesChanged = true;
            }
            dismiss();
        });
        rootView.findViewById(R.id.btn_note_dialogue_delete).setOnClickListener(v -> {
            // Posted even when the note can no longer be found; the dialog itself never edits the
            // list.
            EventBus.getDefault().post(new HighlightEvent(chapterIndex, noteId, position));
            dismiss();
        });
        return rootView;
    }
}
