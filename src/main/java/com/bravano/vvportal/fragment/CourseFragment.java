package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.fragment.bookdetail.BaseBookDetailFragment;

/**
 * A book's detail page (a book, or a course for the course item types): its name, author and
 * introduction, and one button that opens the book when the user may read it whole (free or
 * bought) and otherwise goes to buying it.
 */
public class CourseFragment extends BaseBookDetailFragment {

    private static final String FRAG_DETAIL_PAGE = "FRAG_DETAIL_PAGE";

    private TextView nameText;
    private TextView authorText;
    private TextView actionButton;

    public static CourseFragment newInstance(int bookId, int bookType, String bookCode, String bookTitle) {
        CourseFragment fragment = new CourseFragment();
        putArgs(bookId, bookType, bookCode, bookTitle, System.currentTimeMillis(), fragment, null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_course, container, false);
        nameText = root.findViewById(R.id.tv_course_name);
        authorText = root.findViewById(R.id.tv_course_author);
        actionButton = root.findViewById(R.id.btn_course_action);
        actionButton.setOnClickListener(v -> {
            if (page == 0) {
                openBook();
            } else {
                openPayPage();
            }
        });
        nameText.setText(bookTitle);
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
        if (hostActivity != null) hostActivity.showLoadError();
    }

    /** Nothing of the player is shown on this page. */
    @Override
    protected void onServiceLost() {
    }

    /** This page shows no collect toggle. */
    @Override
    protected void updateCollectView() {
    }

    /** This page shows no download state. */
    @Override
    protected void updateDownloadView() {
    }

    /** Open when the whole book may be read (page 0), else buy. */
    @Override
    protected void updateBuyView() {
        actionButton.setVisibility(bookDetail != null ? View.VISIBLE : View.GONE);
        actionButton.setText(page == 0 ? R.string.detail_open : R.string.detail_buy);
    }

    @Override
    protected DetailPageFragment getPageFragment() {
        return (DetailPageFragment) getChildFragmentManager().findFragmentByTag(FRAG_DETAIL_PAGE);
    }

    @Override
    protected void refreshUi(boolean isNullAdapterRefresh) {
        if (bookDetail == null || bookDetail.book == null || nameText == null) return;
        nameText.setText(bookDetail.book.name);
        authorText.setText(bookDetail.book.author);
        DetailPageFragment pageFragment = getPageFragment();
        if (isNullAdapterRefresh && pageFragment != null) {
            pageFragment.setBookDetail(bookDetail);
        }
        updateBuyView();
    }

    @Override
    public boolean hasContent() {
        return bookDetail != null;
    }
}
