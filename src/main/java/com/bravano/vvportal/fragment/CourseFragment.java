package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.fragment.bookdetail.BaseBookDetailFragment;
import com.bravano.vvportal.qr.BookPageHelper;

/**
 * A book's detail page (a book, or a course for the course item types): its name, author and
 * introduction, and one button that opens the book when the user may read it whole (free or
 * bought) and otherwise goes to buying it.
 */
public class CourseFragment extends BaseBookDetailFragment {

    /**
     * The child page is added and found again under this tag, so both places must use the same
     * one.
     */
    private static final String FRAG_DETAIL_PAGE = "FRAG_DETAIL_PAGE";

    private TextView nameText;
    private TextView authorText;
    private TextView actionButton;
    private TextView curPriceText;
    private TextView oriPriceText;
    private TextView retryButton;
    private TextView collectButton;

    public static CourseFragment newInstance(int bookId, int bookType, String bookCode, String bookTitle) {
        CourseFragment fragment = new CourseFragment();
        putArgs(bookId, bookType, bookCode, bookTitle, System.currentTimeMillis(), fragment, null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any view the base class returns is not used; this page inflates its own.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_course, container, false);
        nameText = root.findViewById(R.id.tv_course_name);
        authorText = root.findViewById(R.id.tv_course_author);
        actionButton = root.findViewById(R.id.btn_course_action);
        actionButton.setOnClickListener(v -> {
            // Decided at tap time with the same page test updateBuyView uses for the label, so the
            // action matches the text shown.
            if (page == 0) {
                openBook();
            } else {
                openPayPage();
            }
        });
        curPriceText = root.findViewById(R.id.tv_course_cur_price);
        oriPriceText = root.findViewById(R.id.tv_course_ori_price);
        retryButton = root.findViewById(R.id.btn_course_retry);
        collectButton = root.findViewById(R.id.btn_course_collect);
        collectButton.setOnClickListener(v -> toggleCollect());
        // the title bar offers back and share; retry shows while the page has nothing
        SuperTitleBar titleBar = root.findViewById(R.id.stb_course);
        titleBar.showButtons(true, false, false, true, false);
        bindHeader(null, null, titleBar);
        // The share button is looked up inside the title bar, so it must be part of the
        // SuperTitleBar layout.
        bindClickListeners(retryButton, titleBar.findViewById(R.id.iv_stb_share));
        setCallbacks(null, null, null, this::reloadDetail);
        // The title from the arguments shows before the detail loads; refreshUi replaces it with
        // the book's name.
        nameText.setText(bookTitle);
        // Only on first creation: after recreation the fragment manager restores the child under
        // its tag, and adding it again would make two. commitNow makes it findable at once.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container_course_page, new DetailPageFragment(), FRAG_DETAIL_PAGE).commitNow();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onLoadFailed() {
        // hostActivity is null while the fragment is not attached to one.
        if (hostActivity != null) hostActivity.showLoadError();
        // post runs the change on the UI thread. Retry shows only when nothing loaded, so a failed
        // reload leaves shown content in place.
        if (retryButton != null && !hasContent()) retryButton.post(() -> retryButton.setVisibility(View.VISIBLE));
    }

    /** Nothing of the player is shown on this page. */
    @Override
    protected void onServiceLost() {
    }

    /** The collect button names what a tap does: on the shelf, or add to it. */
    @Override
    protected void updateCollectView() {
        // Hidden until a detail exists, because the shelf state comes from it. This must run after
        // onCreateView has set the button.
        collectButton.setVisibility(bookDetail != null ? View.VISIBLE : View.GONE);
        collectButton.setText(bookDetail != null && bookDetail.isInBookshelf() ? R.string.detail_collected : R.string.detail_collect);
    }

    /** This page shows no download state. */
    @Override
    protected void updateDownloadView() {
    }

    /** Open when the whole book may be read (page 0), else buy. */
    @Override
    protected void updateBuyView() {
        // As with collect, this is hidden without a detail and needs the view created.
        actionButton.setVisibility(bookDetail != null ? View.VISIBLE : View.GONE);
        actionButton.setText(page == 0 ? R.string.detail_open : R.string.detail_buy);
    }

    @Override
    protected DetailPageFragment getPageFragment() {
        // This can be null if the child was not added or the tag differs; callers check.
        return (DetailPageFragment) getChildFragmentManager().findFragmentByTag(FRAG_DETAIL_PAGE);
    }

    @Override
    protected void refreshUi(boolean isNullAdapterRefresh) {
        // A null nameText means onCreateView has not run yet, so no view is touched before then.
        if (bookDetail == null || bookDetail.book == null || nameText == null) return;
        nameText.setText(bookDetail.book.name);
        authorText.setText(bookDetail.book.author);
        DetailPageFragment pageFragment = getPageFragment();
        // Only this kind of refresh hands the detail to the child page; other refreshes leave its
        // intro unchanged.
        if (isNullAdapterRefresh && pageFragment != null) {
            pageFragment.setBookDetail(bookDetail);
        }
        retryButton.setVisibility(View.GONE);
        // the price as the course page shows it: none for a free book
        boolean free = bookDetail.book.isFree();
        curPriceText.setVisibility(free ? View.GONE : View.VISIBLE);
        oriPriceText.setVisibility(free ? View.GONE : View.VISIBLE);
        // The price views are filled only for a paid book; a free book just hides them.
        if (!free) BookPageHelper.setPriceViews(bookDetail.book, oriPriceText, curPriceText, buyInfo);
        updateCollectView();
        updateBuyView();
    }

    @Override
    public boolean hasContent() {
        // Content means a loaded detail, even one whose book is null.
        return bookDetail != null;
    }
}
