package com.bravano.vvportal.course.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.ClassroomHelper;
import com.bravano.vvportal.classroom.ExamFileUtils;
import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.fragment.DetailPageFragment;
import com.bravano.vvportal.fragment.bookdetail.BaseBookDetailFragment;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistFragment;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.util.FragmentUtil;
import com.bravano.vvportal.vip.VIPFragment;

import java.util.List;

/**
 * A course's detail page: a book detail that does not reload when the viewer closes. An online
 * course (ItemTypes.isCourse) shows in the muke template, the other courses in the card template;
 * the template hands the user's actions here.
 */
public class CourseDetailFragment extends BaseBookDetailFragment implements CourseDetailUIModelCallback {

    private CourseDetailUIModel uiModel;
    private int currentPage;
    private TextView downloadButton;

    public static CourseDetailFragment newInstance(int bookId, int bookType, String bookCode, String bookTitle) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        putArgs(bookId, bookType, bookCode, bookTitle, System.currentTimeMillis(), fragment, null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is not returned; the template's view takes its place.
        super.onCreateView(inflater, container, savedInstanceState);
        // bookType fixes the template for the page's whole lifetime.
        uiModel = ItemTypes.isCourse(bookType) ? new CourseDetailUIModelMuke(getContext()) : new CourseDetailUIModelCard(getContext());
        uiModel.setCallback(this);
        // the page covers the host's tabs beneath it
        ((View) uiModel).setBackgroundColor(Color.WHITE);
        // the title bars offer back and share; back retries while the page has nothing
        if (uiModel.getTitleBars() != null) {
            for (SuperTitleBar bar : uiModel.getTitleBars()) bar.showButtons(true, false, false, true, false);
        }
        bindHeader(uiModel.getStickyHeader(), uiModel.getTitleBgView(), uiModel.getTitleBars());
        setCallbacks(null, null, null, this::reloadDetail);
        // The button exists only in layouts that include it; when it is null, there is no download
        // action or text.
        downloadButton = ((View) uiModel).findViewById(R.id.btn_muke_detail_download);
        if (downloadButton != null) downloadButton.setOnClickListener(v -> openDownloadList());
        return (View) uiModel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
    }

    /** The course's state for its buttons: 0 bought (study), 1 free, 2 to buy. */
    private int getButtonModel() {
        // Free takes precedence over page, so a free course shows 1 whatever page holds.
        if (bookDetail.book.isFree()) return 1;
        return page == 0 ? 0 : 2;
    }

    @Override
    protected void onLoadFailed() {
        if (hostActivity != null) hostActivity.showLoadError();
    }

    /** Nothing of the player is shown on this page. */
    @Override
    protected void onServiceLost() {
    }

    @Override
    protected void updateCollectView() {
        updateBuyView();
    }

    /** The download button names the course's download state. */
    @Override
    protected void updateDownloadView() {
        if (downloadButton == null || bookDetail == null || bookDetail.book == null) return;
        String[] states = getResources().getStringArray(R.array.course_download_states);
        int state = bookDetail.book.downloadState;
        // An out-of-range state shows the first string. For example, -1 or 5 with three strings
        // both show states[0].
        downloadButton.setText(states[state >= 0 && state < states.length ? state : 0]);
    }

    /** The course's catalogue as the download list (PlaylistFragment in its download view) over the page. */
    private void openDownloadList() {
        // A course without menuItems opens no download list.
        if (bookDetail == null || bookDetail.courseInfo == null || bookDetail.courseInfo.menuItems == null) return;
        PlaylistFragment list = PlaylistFragment.newInstance(bookDetail.courseInfo, bookDetail.book, -1, true, false);
        // This commits even after the host saved its state, at the risk of losing it on restore.
        // The back stack entry lets back close the list.
        hostActivity.getSupportFragmentManager().beginTransaction().add(hostActivity.getContainerId(), list, "FRAG_DOWNLOAD_LIST")
                .addToBackStack("FRAG_DOWNLOAD_LIST").commitAllowingStateLoss();
    }

    @Override
    protected void updateBuyView() {
        if (bookDetail != null && bookDetail.book != null && uiModel != null) uiModel.updateLayout(bookDetail, getButtonModel());
    }

    /** The course's pages are its own (CourseDetailPagerAdapter). */
    @Override
    protected DetailPageFragment getPageFragment() {
        return null;
    }

    @Override
    protected void refreshUi(boolean isNullAdapterRefresh) {
        if (bookDetail == null || bookDetail.book == null || uiModel == null) return;
        uiModel.bindData(bookDetail, getButtonModel(), buyInfo);
        loadClassroom(bookDetail.book);
    }

    /**
     * The user's classroom that holds the course (ClassroomHelper.findMatches, off the main thread, on
     * the network pool as it may wait for the server): the one saved for it, else the first of those
     * that hold it; none hides the label.
     */
    private void loadClassroom(BookItem book) {
        // With nobody signed in, the classroom label is left as it is.
        if (BaseApplication.instance.getCurrentUser() == null) return;
        BaseApplication.instance.netExecutor.execute(() -> {
            Pair<Integer, List<BookMatch>> found = ClassroomHelper.findMatches(book.id, book.companyId);
            // A first value above 0 is the id of the classroom saved for this course.
            ClassroomBook2 saved = found.first > 0 ? ClassroomHelper.findBookById(found.first) : null;
            // The saved classroom wins; otherwise the first match is used. Null when there is
            // neither.
            BookMatch match = saved != null ? new BookMatch(saved.groupId, saved.groupName)
                    : found.second == null || found.second.isEmpty() ? null : found.second.get(0);
            // The result is handed back through the handler for the view update.
            handler.post(() -> {
                if (uiModel != null) uiModel.onOptionChanged(match);
            });
        });
    }

    @Override
    public boolean hasContent() {
        return bookDetail != null;
    }

    // ---- the template's actions (CourseDetailUIModelCallback) ----

    /** The VIP centre, as the "Me" page's VIP button opens it. */
    @Override
    public void onVipClick() {
        VIPFragment.show(hostActivity.getSupportFragmentManager());
    }

    @Override
    public void onFavClick() {
        onLeftBtnClick();
    }

    /** The shelf button: the course goes on the member's shelf (collected), or off it again. */
    @Override
    public void onLeftBtnClick() {
        toggleCollect();
    }

    /** Study (or read) the course from its first lesson, or buy it. */
    @Override
    public void onRightBtnClick() {
        // Only page decides here: 0 opens the course, any other value opens the pay page.
        if (page == 0) {
            openBook();
        } else {
            openPayPage();
        }
    }

    @Override
    public void onContactTeacherClick() {
        // in the activity's manager, where the dialog's close button dismisses it
        if (bookDetail != null) TeacherQRFragment.showQrDialog(hostActivity.getSupportFragmentManager(), bookDetail.teacherQrUrl);
    }

    /** The classroom label: the user's classroom page, as the "Me" tab opens it. */
    @Override
    public void onRecordClick(String className) {
        FragmentUtil.showClassroom(hostActivity.getSupportFragmentManager(), "FRAG_CLASSROOM", hostActivity.getContainerId());
    }

    @Override
    public void onShareClick() {
        handleRightClick();
    }

    @Override
    public void onTouchPrimaryAction() {
        hostActivity.handleSwipeUp();
    }

    @Override
    public void onTouchSecondaryAction() {
        hostActivity.handleSwipeDown();
    }

    @Override
    public FragmentManager getPagerFragmentManager() {
        return getChildFragmentManager();
    }

    /** A lesson the course opens to the user plays; a locked one goes to buying the course. */
    @Override
    public CourseDetailPagerAdapter.Callback getPagerCallback() {
        return (CourseMenuItem item) -> {
            // Locked lessons go to buying before any check of the lesson's type.
            if (!item.accessible) {
                openPayPage();
            } else if (item.media != null && (item.media.audioType == 9999 || item.media.audioType == 16 || item.media.audioType == 17)) {
                // an exam lesson (the catalogue's exam icon) opens its exam page
                ExamFileUtils.openExam(hostActivity, item.media, bookDetail.book, item.lessonPosition, 0, 0);
            } else {
                // Any other lesson opens at its position in the book.
                openLessonFromBook(item.lessonPosition);
            }
        };
    }

    @Override
    public void onPageSelected(int position) {
        // Only records the page; nothing else reacts to the change here.
        currentPage = position;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /** The share of the course's lessons the user has a record of, read off the main thread. */
    @Override
    public void loadRecordProgress(BookDetail detail) {
        BaseApplication.instance.dbExecutor.execute(() -> {
            // Without a media list the share is 0, which avoids dividing by zero. For example, 3
            // recorded out of 12 lessons gives 0.25.
            int lessons = detail.book.mediaList == null ? 0 : detail.book.mediaList.size();
            double progress = lessons == 0 ? 0 : (double) ReadingRecordUtils.getReadRecord(detail.book) / lessons;
            handler.post(() -> {
                // Progress is stored on the book before the template is told to redraw.
                detail.book.recordProgress = progress;
                if (uiModel != null) uiModel.updateRecordProgress(detail, true);
            });
        });
    }
}
