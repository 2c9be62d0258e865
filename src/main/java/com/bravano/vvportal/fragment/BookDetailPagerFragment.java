/*
 * Shows up to five books as tappable cards on one pager page. The list comes in as a serialized
 * argument from newInstance. onCreate reads it, caps the count at five and loads cover and card
 * sizes from dimension resources. onCreateView then binds the slot views, fills them and attaches
 * click listeners, in that order. A tap maps the clicked slot's id to a list index and passes that
 * book to the callback from setCallback, which must be set before any tap.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.util.BookTitleFormatter;
import com.bravano.vvportal.util.ClickUtils;

import java.util.ArrayList;

public class BookDetailPagerFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Parallel arrays indexed by slot. Entries stay null when the layout lacks the slot; off a
     * pad, slots 3 and 4 are null in all five arrays.
     */
    private View[] bookViews;
    private TextView[] bookTitles;
    private NetworkImageView[] bookImages;
    private ImageView[] typeFlags;
    private View[] cardViews;

    private ArrayList<BookItem> books;

    private int bookCount;

    private CoursePlayCallback callback;

    /**
     * True when every shown book is in group one, whose covers are square; refreshBooks uses it to
     * make the cards square too.
     */
    private boolean allPortrait;

    private int coverWidth;

    private int coverHeight;

    private int shadowWidth;

    /**
     * Slots 3 and 4 are looked up only on a pad, so every later loop over these arrays must
     * tolerate null entries.
     */
    private void bindBookViews(View rootView) {
        bookViews[0] = rootView.findViewById(R.id.book_detail_pager_book1);
        bookViews[1] = rootView.findViewById(R.id.book_detail_pager_book2);
        bookViews[2] = rootView.findViewById(R.id.book_detail_pager_book3);

        if (ScreenHelper.isPad()) {
            bookViews[3] = rootView.findViewById(R.id.book_detail_pager_book4);
            bookViews[4] = rootView.findViewById(R.id.book_detail_pager_book5);
        }

        for (int i = 0; i < bookViews.length; i++) {
            View parent = bookViews[i];
            if (parent != null) {
                bookImages[i] = parent.findViewById(R.id.iv_book_detail_pager);
                bookTitles[i] = parent.findViewById(R.id.tv_book_detail_pager);
                typeFlags[i] = parent.findViewById(R.id.iv_book_type_flag);
                cardViews[i] = parent.findViewById(R.id.rl_book_detail_pager_card);
            }
        }
    }

    /**
     * The list is stored under the key "data", which onCreate reads back.
     */
    public static BookDetailPagerFragment newInstance(ArrayList<BookItem> books) {
        BookDetailPagerFragment bookDetailPagerFragment = new BookDetailPagerFragment();

        Bundle args = new Bundle();
        args.putSerializable("data", books);

        bookDetailPagerFragment.setArguments(args);
        return bookDetailPagerFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    /**
     * A group-one item gets a coverWidth by coverWidth cover; any other type gets coverWidth by
     * coverHeight. Only the existing layout params object is changed.
     */
    private void sizeCover(BookItem bookItem, NetworkImageView view) {
        int coverHeight = ItemTypes.isGroupOne(bookItem.type) ? this.coverWidth : this.coverHeight;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = this.coverWidth;
        layoutParams.height = coverHeight;
    }

    public void setCallback(CoursePlayCallback callback) {
        this.callback = callback;
    }

    private void setClickListeners() {
        for (View view : bookViews) {
            if (null != view) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Rapid repeat taps are dropped before any lookup.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // An id that matches no slot leaves index at 0, so the first book is used.
        int index = 0;
        switch (view.getId()) {
            case R.id.book_detail_pager_book1:
                index = 0;
                break;
            case R.id.book_detail_pager_book2:
                index = 1;
                break;
            case R.id.book_detail_pager_book3:
                index = 2;
                break;
            case R.id.book_detail_pager_book4:
                index = 3;
                break;
            case R.id.book_detail_pager_book5:
                index = 4;
                break;
        }

        // Slots at bookCount and above are made invisible, so a tapped slot's index is below
        // bookCount and within the list.
        BookItem book = books.get(index);
        callback.onCoursePlay(book);
    }

    private void refreshBooks() {

        // Hides the unused slots from the last slot down to bookCount. With three books it hides
        // slots 4 and 3. With five books (the most there are slots for) it hides nothing.
        for (int i = 4; i >= bookCount; i--) {
            View v = bookViews[i];
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }

        // Only shown books are checked. With no books the flag stays true, so the cards are made
        // square anyway.
        allPortrait = true;
        for (int j = 0; j < bookCount; j++) {
            BookItem bookItem = books.get(j);
            if (!ItemTypes.isGroupOne(bookItem.type)) {
                allPortrait = false;
            }
        }

        // A slot missing its image or title view is skipped. The type flag view is passed on even
        // if it is null.
        for (int i = 0; i < bookCount; i++) {

            NetworkImageView iv = bookImages[i];
            TextView tv = bookTitles[i];
            ImageView typeFlag = typeFlags[i];

            if (iv == null || tv == null) {
                continue;
            }

            BookItem bookItem = books.get(i);

            ImageLoader2.loadCover(iv, ImageLoader2.getCoverUrl(bookItem), bookItem.type);
            BookTitleFormatter.setTitle(tv, bookItem);
            sizeCover(bookItem, iv);
            BookPageHelper.setTypeFlag(typeFlag, bookItem.itemFlag, bookItem.type);
        }

        if (allPortrait) {
            // every item uses the square cover size, so the cards are made square too
            int length = cardViews.length;
            // All five card slots are resized, including hidden ones.
            for (int i = 0; i < length; i++) {
                View view = cardViews[i];
                if (view != null) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = shadowWidth;
                    lp.width = shadowWidth;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the arguments here, before onCreateView, means bookCount is set by the time
        // refreshBooks runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there are no arguments or the list is missing, bookCount stays 0 and books stays
            // null. refreshBooks then only hides the slots, and a click would throw. At most the
            // five slots are filled.
            books = (ArrayList<BookItem>) bundle.getSerializable("data");
            if (null != books) {
                bookCount = Math.min(books.size(), 5);
            }
        }

        // Pixel sizes from dimension resources; these depend on the device's density and screen
        // configuration.
        coverWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width);

        coverHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height);

        shadowWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width_shadow);
        getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height_shadow);

        // All arrays have five slots even when the layout has only three, which is why every loop
        // checks for null.
        bookViews = new View[5];
        bookTitles = new TextView[5];
        bookImages = new NetworkImageView[5];
        typeFlags = new ImageView[5];
        cardViews = new View[5];

        allPortrait = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_book_detail_pager, container, false);

        // Binding must come first, because refreshBooks and setClickListeners read the arrays that
        // bindBookViews fills.
        bindBookViews(rootView);
        refreshBooks();
        setClickListeners();

        // Returning true consumes every touch that reaches the root itself, so taps on the gaps
        // between cards are not passed on to views behind this page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        return rootView;
    }
}
