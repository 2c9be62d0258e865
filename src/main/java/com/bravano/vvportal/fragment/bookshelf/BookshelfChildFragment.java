package com.bravano.vvportal.fragment.bookshelf;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.helper.BookshelfHolder;

/**
 * Holds a BookshelfHolder so it can be reattached to the screen that owns this fragment.
 */
public class BookshelfChildFragment extends BaseFragment2 {
    private BookshelfHolder holder;

    @Override
    protected void onContextAttached(Context context) {

    }

    @Override
    public void q3(Bundle savedInstanceState) {
        super.q3(savedInstanceState);

        F4(true);
    }

    @Override
    public void A3() {
        super.A3();
    }

    /**
     * Null until setHolder has been called.
     */
    public BookshelfHolder getHolder() {
        return holder;
    }

    public void setHolder(BookshelfHolder holder) {
        this.holder = holder;
    }
}
