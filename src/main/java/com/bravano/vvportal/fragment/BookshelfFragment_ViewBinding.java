/*
 * Binds BookshelfFragment's view fields to the views with matching ids in the inflated layout and
 * connects the two learn-page buttons to the fragment's click methods through debouncing
 * listeners. unbind undoes this exactly once: it nulls the fields and removes the listeners, and a
 * second call throws IllegalStateException.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class BookshelfFragment_ViewBinding implements Unbinder {

    private BookshelfFragment target;
    /**
     * Kept separately so that unbind can still remove the listeners after the target's fields are
     * nulled.
     */
    private View btnLearnScanView;
    private View btnLearnClassView;

    public BookshelfFragment_ViewBinding(final BookshelfFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing from the
        // layout or has the wrong view type.
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_book_shelf, "field 'rv'", RecyclerView.class);
        target.rvLearn = Utils.findRequiredViewAsType(source, R.id.rv_book_shelf_learn, "field 'rvLearn'", RecyclerView.class);
        target.groupLearn = Utils.findRequiredViewAsType(source, R.id.group_book_shelf_learn, "field 'groupLearn'", SmartRefreshLayout.class);
        View btnLearnScan = Utils.findRequiredView(source, R.id.btn_learn_page_scan, "field 'btnLearnScan' and method 'onLearnScanClick'");
        target.btnLearnScan = btnLearnScan;
        btnLearnScanView = btnLearnScan;
        // The debouncing listener drops a click that comes right after a handled one, so a quick
        // double tap opens the scan only once.
        btnLearnScan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLearnScanClick();
            }
        });
        View btnLearnClass = Utils.findRequiredView(source, R.id.btn_learn_page_classroom, "field 'btnLearnClass' and method 'onLearnClassClick'");
        target.btnLearnClass = btnLearnClass;
        btnLearnClassView = btnLearnClass;
        btnLearnClass.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLearnClassClick();
            }
        });
    }

    @Override
    public void unbind() {
        BookshelfFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv = null;
        target.rvLearn = null;
        target.groupLearn = null;
        target.btnLearnScan = null;
        target.btnLearnClass = null;

        btnLearnScanView.setOnClickListener(null);
        btnLearnScanView = null;
        btnLearnClassView.setOnClickListener(null);
        btnLearnClassView = null;
    }
}
