/*
 * Wires the help page's return button to onReturnClick with a debouncing listener and removes that
 * listener on unbind; no fragment fields are bound.
 */
package com.bravano.vvportal.dict.report;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class DictHelpFragment_ViewBinding implements Unbinder {
    private DictHelpFragment target;

    private View returnView;

    public DictHelpFragment_ViewBinding(final DictHelpFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the bound layout lacks btn_dict_return, so that button must stay in the
        // layout.
        view = Utils.findRequiredView(source, R.id.btn_dict_return, "method 'onReturnClick'");
        returnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        DictHelpFragment target = this.target;
        // Calling unbind a second time throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        returnView.setOnClickListener(null);
        returnView = null;
    }
}
