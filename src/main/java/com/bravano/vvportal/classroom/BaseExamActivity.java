/*
 * Base activity for exam screens: it reads launch extras, restores saved display and
 * pending-action state, and passes the launch values to a CourseCardLoader view model whose
 * LiveData it observes. Start and end statistics need statisticTarget. If either is asked for
 * before that value arrives, a pending flag is set instead. When the loader reports a true loading
 * state, runPendingActions replays whichever flags are set. The pending flags, displayIndex and
 * filterMode are written to the saved-instance bundle, so deferred work survives activity
 * recreation. Subclasses react to data through the empty hooks onDataRestored, onCourseListChanged
 * and onCardsLoaded.
 */
package com.bravano.vvportal.classroom;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.ActivityCallback;
import com.bravano.vvportal.course.datasource.local.CardResource;
import com.bravano.vvportal.course.datasource.local.CourseDetail;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticService;

import java.util.List;

public abstract class BaseExamActivity extends ActivityCallback {
    protected int pageIndex;
    protected int parentId;

    protected int moduleId;
    protected int catalogId;

    protected int bookId;
    protected String userToken;
    protected String cardIdText;
    protected String resourceKey;

    protected int displayIndex;
    /**
     * Set to SHOW_ALL on a fresh start; after recreation it comes from the saved bundle.
     */
    protected BarVisibility filterMode;

    protected String sourceTag;
    /**
     * Launch extra that seeds displayIndex only on first creation; after recreation the saved
     * displayIndex wins.
     */
    protected int defaultFilter;

    protected String title;
    protected int chapterIndex;
    protected int sectionIndex;

    protected boolean offlineMode;
    protected boolean usesNewFormat;

    protected CourseInfo mediaInfo;
    protected BookItem statisticTarget;
    //媒体项
    protected MediaItem courseItem;


    protected CardResource localCourse;

    /**
     * Deferred-work flags, each replayed and cleared by runPendingActions once loading is ready
     * and statisticTarget is known. All four are saved in and restored from the instance bundle.
     */
    protected boolean pendingRecord;
    protected boolean pendingDataLoad;
    protected boolean pendingEndStat;
    protected boolean pendingStartStat;
    protected CourseCardLoader viewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because restoreState reads defaultFilter and setup reads the
        // extras it fills in.
        initData();
        restoreState(savedInstanceState);

        viewModel = new ViewModelProvider(this)
                .get(CourseCardLoader.class);
        // The loader is retained across recreation by ViewModelProvider. It receives the same
        // launch values every time onCreate runs.
        viewModel.setup(bookId, userToken, cardIdText, resourceKey, courseItem, offlineMode, usesNewFormat);

        viewModel.getBookData().observe(this, this::setStatisticTarget);
        viewModel.getCourseInfoData().observe(this, this::setMediaInfo);
        // A true loading state is what triggers replay of any deferred statistics, data load or
        // study record.
        viewModel.getLoadingState().observe(this, this::onReadyChanged);

        viewModel.getCurrentCardData().observe(this, this::setLocalCourse);
        viewModel.getItemCardsData().observe(this, this::onCourseListChanged);
        viewModel.getNewItemCardsData().observe(this, this::onCardsLoaded);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // On a fresh start the hook runs here, before viewModel is assigned in onCreate, so an
            // override must not touch viewModel. After recreation it runs only if a restored
            // pendingDataLoad flag is replayed.
            onDataRestored();
            this.displayIndex = defaultFilter;
            this.filterMode = BarVisibility.SHOW_ALL;
        } else {
            // These keys must match the ones written in onSaveInstanceState, or the values come
            // back as defaults.
            this.displayIndex = savedInstanceState.getInt("a5");
            this.filterMode = (BarVisibility) savedInstanceState.getSerializable("b2");
            this.pendingDataLoad = savedInstanceState.getBoolean("b3", false);
            this.pendingRecord = savedInstanceState.getBoolean("b4", false);
            this.pendingStartStat = savedInstanceState.getBoolean("b5", false);
            this.pendingEndStat = savedInstanceState.getBoolean("b6", false);
        }
    }

    private void setStatisticTarget(BookItem bookItem) {
        this.statisticTarget = bookItem;
    }

    private void setLocalCourse(CardResource cardResource) {
        this.localCourse = cardResource;
    }


    /**
     * Missing extras fall back to -1 for ids and pageIndex, 0 for chapter, section and
     * defaultFilter, false for the flags, and null for strings and courseItem.
     */
    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("a1");
        pageIndex = intent.getIntExtra("a2", -1);

        parentId = intent.getIntExtra("a16", -1);
        chapterIndex = intent.getIntExtra("a3", 0);
        sectionIndex = intent.getIntExtra("a4", 0);

        moduleId = intent.getIntExtra("a8", -1);
        catalogId = intent.getIntExtra("a13", -1);

        bookId = intent.getIntExtra("a6", -1);
        userToken = intent.getStringExtra("a11");
        cardIdText = intent.getStringExtra("a9");
        resourceKey = intent.getStringExtra("a10");

        offlineMode = intent.getBooleanExtra("a12", false);
        usesNewFormat = intent.getBooleanExtra("a17", false);
        courseItem = (MediaItem) intent.getSerializableExtra("a7");

        sourceTag = intent.getStringExtra("a14");
        defaultFilter = intent.getIntExtra("a15", 0);
    }

    private void setMediaInfo(CourseInfo courseInfo) {
        this.mediaInfo = courseInfo;
    }

    private void runPendingActions() {
        // In offline mode, or while statisticTarget is still null, pending flags stay set, so the
        // next true loading state can replay them.
        if (offlineMode || statisticTarget == null) return;

        // Each flag is cleared before its action runs. Because statisticTarget is non-null at this
        // point, the statistic calls send at once rather than setting the flag again. Start is
        // sent before end.
        if (pendingStartStat) {
            this.pendingStartStat = false;
            sendStartStatistic();
        }
        if (pendingEndStat) {
            this.pendingEndStat = false;
            sendEndStatistic();
        }
        if (pendingDataLoad) {
            this.pendingDataLoad = false;
            onDataRestored();
        }
        if (pendingRecord) {
            this.pendingRecord = false;
            recordStudy();
        }
    }

    protected void recordStudy() {
        // Offline, nothing is recorded and no pending flag is kept.
        if (offlineMode) return;

        RecordIntentService.start();
    }

    protected void onDataRestored() {

    }

    protected void onCourseListChanged(List<CourseItemCard> courseItemCards) {

    }

    /**
     * Only a true value replays pending actions; false does nothing.
     */
    protected void onReadyChanged(Boolean ready) {
        if (ready)
            runPendingActions();
    }

    protected void onCardsLoaded(List<CourseDetail> courseDetailList) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that restoreState reads.
        outState.putBoolean("b3", pendingDataLoad);
        outState.putBoolean("b4", pendingRecord);
        outState.putBoolean("b5", pendingStartStat);
        outState.putBoolean("b6", pendingEndStat);

        outState.putInt("a5", displayIndex);
        outState.putSerializable("b2", filterMode);
    }

    @Override
    protected void sendStartStatistic() {
        // Offline, the call returns without setting pendingStartStat, so nothing is replayed
        // later.
        if (offlineMode) return;

        if (statisticTarget != null) {
            //开始统计
            StatisticService.startReadStatistic(this, statisticTarget, null, title);

            //流媒体统计
            if (courseItem != null) {
                // Media statistics are started only when a MediaItem came in through the launch
                // intent.
                StatisticService.startMediaStatistic(this, statisticTarget, courseItem, title);
            }
        } else {
            // Deferred until the loader supplies statisticTarget and reports ready.
            pendingStartStat = true;
        }
    }

    @Override
    protected void sendEndStatistic() {
        if (offlineMode) return;

        if (statisticTarget != null) {
            // courseItem is passed as it stands, so it can be null when no media item was
            // supplied.
            StatisticService.endReadStatistic(this, statisticTarget, null, title, courseItem);
        } else {
            pendingEndStat = true;
        }
    }
}
