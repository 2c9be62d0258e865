/*
 * Retained fragment that stores only a BookshelfHolder. Because setRetainInstance keeps this
 * instance when the host activity is rebuilt, the holder field survives that recreation. getHolder
 * returns null until setHolder has run.
 */
package com.bravano.vvportal.fragment.bookshelf;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.helper.BookshelfHolder;

public class BookshelfChildFragment extends BaseFragment2 {
    private BookshelfHolder holder;

    @Override
    protected void onContextAttached(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public BookshelfHolder getHolder() {
        return holder;
    }

    public void setHolder(BookshelfHolder holder) {
        this.holder = holder;
    }
}
