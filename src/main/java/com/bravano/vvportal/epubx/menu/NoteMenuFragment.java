/*
 * Lists the user's notes grouped by chapter, built from ReaderSettings.pageEvents, and opens a
 * note dialog when a row is tapped. It also deletes notes when a HighlightEvent arrives on
 * EventBus. onCreateView reads the singleton and creates the disposable container.
 * onActivityCreated then sorts pageEvents, flattens them off the main thread into chapterTitles
 * and notes, and builds the adapter on the main thread. A deletion removes the flat entry by
 * position and the matching NoteData from pageEvents, marks notesChanged, rebinds the list and
 * dismisses any open note dialog.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.app.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.epubreader.event.HighlightEvent;
import com.bravano.vvportal.epubx.activity.ReaderActivity;
import com.bravano.vvportal.epubx.activity.fragment.NoteDialogueFragment;
import com.bravano.vvportal.epubx.activity.model.ChapterNotes;
import com.bravano.vvportal.epubx.activity.model.NoteData;
import com.bravano.vvportal.epubx.activity.model.NoteEntry;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;
import com.bravano.vvportal.logs.AppLogger;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteMenuFragment extends BaseFragment2 {
    private Context context;
    private ReaderActivity activity;

    private RecyclerView notesRV;
    private NoteAdapter noteAdapter;
    /**
     * Both are rebuilt in loadNotes and handed to the adapter as the same objects. Removals from
     * notes in deleteNote therefore show up in the list after the next notify.
     */
    private SparseArray<String> chapterTitles;
    private List<NoteEntry> notes;

    private ReaderSettings viewerState;

    private CompositeDisposable disposables;

    public NoteMenuFragment() {
    }

    private void initView(View rootView) {
        notesRV = rootView.findViewById(R.id.rv_menu_note);
    }

    /**
     * Same lookup as refreshNoteDialog, but it takes a FragmentManager, so it can be called
     * without a fragment instance.
     */
    public static void refreshNoteDialogFor(FragmentManager supportFragmentManager) {
        NoteDialogueFragment dialog = (NoteDialogueFragment) supportFragmentManager.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 更新笔记列表
     */
    private void afterLoadingNotes() {
        // Posted from showNotes, so the adapter is attached on a later turn of the main-thread
        // queue.
        notesRV.setAdapter(noteAdapter);
    }

    private void deleteNote(HighlightEvent event, CompletableEmitter subscriber) {
        // A negative position skips the removal from the flat list, but the note is still removed
        // from pageEvents. A position at or past the list size makes remove throw.
        int position = event.getPosition();
        if (position >= 0) {
            notes.remove(position);
        }
        //从viewerState中删除
        String noteId = event.getNoteId();
        int chapterIndex = event.getChapterIndex();
        for (int i = 0; i < viewerState.pageEvents.size(); i++) {
            ChapterNotes mpe = viewerState.pageEvents.get(i);
            // Each ChapterNotes with this index is searched, and the first note with a matching id
            // is removed from it. note.noteId must be non-null for equals.
            if (mpe.chapterIndex == chapterIndex) {

                for (int j = 0; j < mpe.notes.size(); j++) {
                    NoteData note = mpe.notes.get(j);
                    if (note.noteId.equals(noteId)) {

                        // Removing while iterating forward works here because break leaves the
                        // inner loop right away.
                        mpe.notes.remove((note));
                        // Set only when a note was actually removed.
                        viewerState.notesChanged = true;
                        break;
                    }
                }
            }

        }
        // Runs on the scheduler passed to subscribeOn, which is the main thread, so the shared lists
        // are not changed while the adapter reads them.
        subscriber.onComplete();
    }

    private void onNoteDeleted() {
        // A full rebind, so onBindViewHolder recomputes which rows show a chapter title now that a
        // neighbour may be gone. It also refreshes each holder's stored position.
        noteAdapter.notifyDataSetChanged();
        refreshNoteDialog();
    }

    /**
     * Runs on the io scheduler and builds new collections; a null pageEvents gives an empty list.
     * Notes are added chapter by chapter in pageEvents order. If two ChapterNotes share a
     * chapterIndex, the later title replaces the earlier one in chapterTitles.
     */
    private void loadNotes(List<ChapterNotes> pageEvents, CompletableEmitter subscriber) {
        chapterTitles = new SparseArray<>();
        notes = new ArrayList<>();
        if (null != pageEvents) {
            for (int i = 0; i < pageEvents.size(); i++) {
                ChapterNotes mpe = pageEvents.get(i);
                //章目录
                chapterTitles.put(mpe.chapterIndex, mpe.chapterTitle);
                //章目录下对应多个笔记
                for (int j = 0; j < mpe.notes.size(); j++) {
                    NoteData note = mpe.notes.get(j);
                    // The title slot starts null; onBindViewHolder fills it in.
                    NoteEntry noteEntry = new NoteEntry(
                            mpe.chapterIndex,
                            null,
                            note);
                    notes.add(noteEntry);//添加笔记
                }
            }
        }
        // Completing triggers showNotes on the main thread.
        subscriber.onComplete();
    }

    private void showNotes() {
        noteAdapter = new NoteAdapter(
                context,
                activity.getNoteClickListener(),
                chapterTitles,
                notes
        );
        notesRV.post(this::afterLoadingNotes);
    }

    private void setupAndLoadNotes() {
        notesRV.setHasFixedSize(true);//确定RecyclerView的大小是固定的
        notesRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        notesRV.setLayoutManager(new LinearLayoutManager(context));
        List<ChapterNotes> pageEvents = viewerState.pageEvents;//获取pageEvents 转成notes
        // Sorts the singleton's own list in place, so the shared order changes too. ChapterNotes
        // has to be Comparable for this call to compile.
        Collections.sort(pageEvents);
        // Loading runs on a background scheduler and showNotes runs on the scheduler passed to observeOn.
        // Errors are only logged.
        disposables.add(Completable.create(emitter -> loadNotes(pageEvents, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotes, AppLogger::logError)
        );
    }

    @Override
    public void onDetach() {
        context = null;
        activity = null;
        super.onDetach();
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        this.activity = (ReaderActivity) getActivity();
    }

    public void refreshNoteDialog() {
        // getActivity() must be non-null here. The dialog is found by the same tag that
        // showNoteDialog uses.
        NoteDialogueFragment dialog = (NoteDialogueFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs notesRV, viewerState and disposables from onCreateView, which runs before this
        // callback.
        setupAndLoadNotes();
    }

    public void showNoteDialog(int chapterIndex, String noteId, int position) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A dialog is created only when none with this tag is showing, so repeated taps do not
        // stack dialogs.
        NoteDialogueFragment dialog = (NoteDialogueFragment) fragmentManager.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (null == dialog) {
            dialog = NoteDialogueFragment.newInstance(chapterIndex, noteId, position);
            dialog.show(fragmentManager, "FRAG_EPUBX_NOTE_DIALOGUE");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(HighlightEvent event) {
        // Every HighlightEvent received while registered is treated as a deletion, using the
        // container created in onCreateView.
        disposables.add(Completable.create(emitter -> deleteNote(event, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNoteDeleted, AppLogger::logError)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate and unregisters in onDestroy. Those two callbacks bound when delete events are
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_note, container, false);

        getArguments();

        viewerState = ReaderSettings.getInstance();
        // Created per view and disposed in onDestroyView, which stops a pending load from calling
        // showNotes.
        disposables = new CompositeDisposable();
        initView(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        disposables.dispose();
        super.onDestroyView();
    }

    class NoteAdapter extends RecyclerView.Adapter<NoteViewHolder> {

        private final LayoutInflater inflater;
        private NoteClickListener listener;
        private final SparseArray<String> chapterTitles;
        private List<NoteEntry> notes;

        public NoteAdapter(Context context, NoteClickListener listener, SparseArray<String> chapterTitles, List<NoteEntry> notes) {
            this.inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.notes = notes;
            this.chapterTitles = chapterTitles;
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.viewer_item_epub_menu_note, parent, false);
            return new NoteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NoteViewHolder holder, int position) {
            // Only the first row of a run of same-chapter rows gets a title. Example: for rows in
            // chapters 2, 2 and 5, row 0 shows chapter 2's title, row 1 shows none and row 2 shows
            // chapter 5's. A chapter index missing from chapterTitles gives null and hides the
            // title.
            NoteEntry note = notes.get(position);
            final String chapterTitle;
            if (position > 0) {
                NoteEntry previousNote = notes.get(position - 1);
                if (previousNote.chapterIndex == note.chapterIndex) {
                    chapterTitle = null;
                } else {
                    chapterTitle = chapterTitles.get(note.chapterIndex);
                }
            } else {
                chapterTitle = chapterTitles.get(note.chapterIndex);
            }
            // The title is stored on the shared NoteEntry, so it depends on the neighbour seen at
            // the last bind.
            note.chapterTitle = chapterTitle;

            holder.bind(note, position);
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }
    }

    class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private TextView autoNoteText;
        private TextView userNoteText;
        private TextView timeText;
        private TextView userNoteTagText;

        private NoteEntry note;
        /**
         * Position from the last bind, passed to the note dialog on click. notifyDataSetChanged in
         * onNoteDeleted refreshes it after a deletion.
         */
        private int position;

        private NoteViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void initViews(View itemView) {
            titleText = itemView.findViewById(R.id.tv_viewer_note_title);
            autoNoteText = itemView.findViewById(R.id.tv_viewer_auto_note);
            userNoteTagText = itemView.findViewById(R.id.tv_viewer_user_note_tag);
            userNoteText = itemView.findViewById(R.id.tv_viewer_user_note);
            timeText = itemView.findViewById(R.id.tv_viewer_note_time);
        }

        public void bind(NoteEntry note, int position) {
            if (null == note) return;
            this.note = note;
            this.position = position;

            // TextUtils.isEmpty covers both null and the empty string. GONE also removes the
            // title's space.
            if (!TextUtils.isEmpty(note.chapterTitle)) {
                titleText.setText(note.chapterTitle);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }

            autoNoteText.setText(note.note.autoNote);

            // The user-note tag and text are shown or hidden together.
            if (!TextUtils.isEmpty(note.note.userNote)) {
                userNoteText.setText(note.note.userNote);
                userNoteTagText.setVisibility(View.VISIBLE);
                userNoteText.setVisibility(View.VISIBLE);
            } else {
                userNoteTagText.setVisibility(View.GONE);
                userNoteText.setVisibility(View.GONE);
            }
            timeText.setText(note.note.time);
        }

        @Override
        public void onClick(View view) {
            // Uses the note stored by the last bind.
            int chapterIndex = note.chapterIndex;
            String noteId = note.note.noteId;
            showNoteDialog(chapterIndex, noteId, position);
        }
    }

    public interface NoteClickListener {

    }
}
