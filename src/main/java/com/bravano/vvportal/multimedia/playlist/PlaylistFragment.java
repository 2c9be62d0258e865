/*
 * Shows a course's playlist as a RecyclerView list and keeps each lesson's download state in that
 * list up to date. newInstance puts the CourseInfo and BookItem in a static map and passes only
 * the map key in the arguments. onCreate reads the pair back, onCreateView builds the list, and
 * onDestroy drops the map entry. In download view or hidden-controls mode, the fragment turns
 * lesson download broadcasts and EventBus events into state and progress updates through
 * PlaylistActions. currentPosition tracks the highlighted lesson across saved state, and the
 * scroll position goes through RvPositionFragment.
 */
package com.bravano.vvportal.multimedia.playlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.bookopen.PlaylistActions;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.callback.MediaPlayCallback;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.fragment.bookdetail.RvPositionFragment;
import com.bravano.vvportal.util.DurationFormatter;
import com.bravano.vvportal.multimedia.events.PlaylistPositionEvent;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.recyclerview.adapter.CourseMenuAdapter;
import com.bravano.vvportal.splash.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends RvPositionFragment implements CourseMenuAdapter.CourseMenuCallback {

    /**
     * Told when the close button is pressed and handed to the adapter. It is set to null in
     * onDestroy, so later close clicks do nothing.
     */
    private MediaPlayCallback mCallback;
    private Activity act;
    private Handler handler;

    private LinearLayoutManager layoutManager;
    private CourseMenuAdapter adapter;

    private boolean isDownloadView;

    private DownloadStatusReceiver downloadStatusReceiver;
    private String cacheKey;
    private CourseInfo book;
    private BookItem course;
    /**
     * Value that highlightLesson passes to DurationFormatter.findLessonIndex to find the list row.
     * -1 means no position was given.
     */
    private int currentPosition;

    private View closeButton;
    private View titleBar;
    private RecyclerView recyclerView;
    private boolean hideControls;
    private ConstraintLayout rootLayout;

    // Argument objects handed over in memory; the bundle only carries the key.
    private static final HashMap<String, Pair<CourseInfo, BookItem>> pairCache = new HashMap<>();

    /**
     * State codes used in this class: 1 when a download starts, 4 while waiting, 2 when stopped, 5
     * on error and 3 after a finished download.
     */
    private void updateLessonState(int lessonNo, int state) {
        PlaylistActions.setLessonState(lessonNo, state, book, this);
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.btn_multimedia_playlist_close);
        titleBar = view.findViewById(R.id.cl_multimedia_playlist_title);
        recyclerView = view.findViewById(R.id.rv_multimedia_playlist);
    }

    /**
     * These action strings must match the broadcasts the sender emits. The receiver is
     * unregistered in onDestroyView.
     */
    private void registerDownloadReceiver() {
        downloadStatusReceiver = new DownloadStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");

        BroadcastHelper.registerReceiver(downloadStatusReceiver, filter);
    }

    /**
     * When the map has no entry for the key, the activity is finished and WelcomeActivity is
     * started instead. book then stays null, and onCreateView checks for that.
     */
    private void restoreArguments() {
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }

        cacheKey = arg.getString("KEY_3");
        final Pair<CourseInfo, BookItem> pair = pairCache.get(cacheKey);
        if (pair != null) {
            book = pair.first;
            course = pair.second;

            isDownloadView = arg.getBoolean("KEY_1");
            hideControls = arg.getBoolean("KEY_4");
            // A missing position defaults to -1, which findLessonIndex is given as is.
            currentPosition = arg.getInt("KEY_2", -1);

        } else {
            Intent intent = new Intent(act, WelcomeActivity.class);
            act.finish();
            startActivity(intent);
        }
    }

    private void onCloseClicked(View v) {
        if (mCallback != null) {
            mCallback.onMediaStopped();
        }
    }

    private void selectPlayingPosition() {
        highlightLesson(currentPosition);
    }

    private void scrollToInitialPosition() {
        recyclerView.scrollToPosition(consumeRvPosition());
    }

    /**
     * The key joins the course identity, the mode and the current time in milliseconds, so
     * instances created at different times get separate map entries. The entry is removed only in
     * this fragment's onDestroy.
     */
    public static PlaylistFragment newInstance(CourseInfo book,
                                               BookItem course,
                                               int position,
                                               boolean downloadView,
                                               boolean hideControls) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        String key = course.itemId + course.key + downloadView + System.currentTimeMillis();
        Pair<CourseInfo, BookItem> pair = new Pair<>(book, course);

        pairCache.put(key, pair);

        bundle.putString("KEY_3", key);
        bundle.putBoolean("KEY_1", downloadView);
        bundle.putBoolean("KEY_4", hideControls);
        bundle.putInt("KEY_2", position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreSavedPosition in onCreateView, so the last highlighted lesson
        // survives a rebuilt view.
        outState.putInt("KEY_2", currentPosition);
    }

    private void restoreSavedPosition(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("KEY_2", -1);
        }
    }

    private void setupList() {
        closeButton.setOnClickListener(this::onCloseClicked);

        // With the title bar gone, the list gets vertical weight 1 so that it takes up the freed
        // space.
        if (isDownloadView || hideControls) {
            titleBar.setVisibility(View.GONE);

            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(rootLayout);
            constraints.setVerticalWeight(R.id.rv_multimedia_playlist, 1.0F);
            constraints.applyTo(rootLayout);

        } else {
            titleBar.setVisibility(View.VISIBLE);
        }

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(act);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CourseMenuAdapter(act, course, book, isDownloadView, hideControls, mCallback, this);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // Stores the last fully visible row with RvPositionFragment.
                    // scrollToInitialPosition later reads it back through consumeRvPosition when
                    // the view is rebuilt.
                    int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                    updateRvPosition(pos);
                }
            }
        });

        // Both steps are posted so they run after the adapter has been attached and laid out. The
        // playing lesson is not highlighted in download view.
        if (!isDownloadView) {
            recyclerView.post(this::selectPlayingPosition);
        }
        recyclerView.post(this::scrollToInitialPosition);
    }

    private void updateLessonProgress(int lessonNo, int progress) {
        PlaylistActions.setLessonProgress(lessonNo, progress, course, book, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArguments();
        handler = new Handler();
        // The instance is kept across configuration changes, so book, course and the map entry
        // stay in place while only the view is rebuilt. onDestroy is not reached on rotation.
        setRetainInstance(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_multimedia_playlist, container, false);
        // Runs after restoreArguments in onCreate, so a saved position wins over the argument value.
        restoreSavedPosition(savedInstanceState);
        bindViews(rootLayout);
        // without its course (the cache was lost) the screen is closing: no list to set up
        if (book == null) {
            return rootLayout;
        }
        setupList();

        if (isDownloadView || hideControls) {
            // The receiver and EventBus are registered only in these modes. onDestroyView must unregister
            // under the same condition, or it would unregister something never registered.
            registerDownloadReceiver();
            EventBus.getDefault().register(this);
        }

        // Consume touches so they do not reach views underneath.
        rootLayout.setOnTouchListener((v, e) -> true);

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        mCallback = null;
        handler.removeCallbacksAndMessages(null);
        // Removing the entry here, and not in onDestroyView, keeps it available to a retained
        // instance whose view is recreated.
        pairCache.remove(cacheKey);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (isDownloadView || hideControls) {
            BroadcastHelper.unregisterReceiver(downloadStatusReceiver);
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    protected void onContextAttached(Context context) {
        // A context that is not an Activity makes this cast throw ClassCastException.
        act = (Activity) context;
    }

    @Override
    public void onDetach() {
        act = null;
        super.onDetach();
    }

    class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
            int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);

            // Drops broadcasts that lack an id, that arrive while book is unset, or that belong to
            // another course. For example, courseId 12 against book.courseId 7 is ignored.
            if (!(courseId != -1 && book != null && courseId == book.courseId && lessonNo != -1)) {
                return;
            }

            switch (action) {
                case "lesson_download_start":
                    updateLessonState(lessonNo, 1);
                    break;
                case "lesson_download_wait":
                    updateLessonState(lessonNo, 4);
                    break;
                case "lesson_download_stop":
                    updateLessonState(lessonNo, 2);
                    break;
                case "lesson_download_update_progress":
                    // A missing progress extra counts as 0.
                    int progress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                    updateLessonProgress(lessonNo, progress);
                    break;
                case "lesson_download_error":
                    updateLessonState(lessonNo, 5);
                    break;
            }
        }
    }

    /**
     * Requires setupList to have run, since adapter is set there.
     */
    public void refreshItem(int groupPosition) {
        adapter.notifyItemChanged(groupPosition);
    }

    /**
     * Only the non-null arguments replace the fields. The adapter is updated only once it exists,
     * that is after onCreateView.
     */
    public void updateCourseData(BookItem newCourse, CourseInfo newPlaylist) {
        // Null arguments keep the current values, and the adapter gets the values kept.
        if (newCourse != null) {
            course = newCourse;
        }
        if (newPlaylist != null) {
            book = newPlaylist;
        }
        if (adapter != null) {
            adapter.setCourseData(course, book);
        }
    }

    public void resetAdapter() {
        adapter.clearSelection();
    }

    public void setMediaCallback(MediaPlayCallback mediaCallback) {
        mCallback = mediaCallback;
    }

    /**
     * Scrolls one row past the last visible one when such a row exists, revealing the next item
     * after a menu change. For example, with 10 items and row 6 last visible, it scrolls to row 7.
     */
    @Override
    public void onMenuChanged() {
        int lastPos = layoutManager.findLastVisibleItemPosition();
        if (adapter.items.size() > lastPos) {
            recyclerView.scrollToPosition(lastPos + 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadEvent(BookDownloadEvent event) {
        // Events for other books are ignored, and only status 5 or 2 rebuilds the rows from
        // book.menuItems.
        if (course == null || event.bookId != course.id) {
            return;
        }

        if (event.status == 5 || event.status == 2) {
            PlaylistActions.refreshItems(book.menuItems, adapter, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadEvent event) {
        // Progress is set to 100 before the state is set to 3, so the row shows a full bar along
        // with its finished state.
        if (LessonDownloadEvent.matches(event, book)) {
            updateLessonProgress(event.lessonNo, 100);
            updateLessonState(event.lessonNo, 3);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it change what the adapter holds.
     */
    public ArrayList<CourseMenuItem> getPlaylistItems() {
        return adapter.items;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetPlaylistPlaying(PlaylistPositionEvent event) {
        highlightLesson(event.position);
    }

    /**
     * currentPosition changes only when findLessonIndex finds a row. An unknown position keeps the
     * previous highlight and the previous saved value.
     */
    public void highlightLesson(int position) {
        if (book == null) {
            return;
        }

        int index = DurationFormatter.findLessonIndex(book.menuItems, position);
        if (index != -1) {
            adapter.selectItem(index);
            currentPosition = position;
        }
    }
}
