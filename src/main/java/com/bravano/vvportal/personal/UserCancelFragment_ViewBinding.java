/*
 * Binds UserCancelFragment's six view fields from an inflated layout and routes the cancel and
 * next buttons to onCancelClick and onNextClick; unbind undoes every assignment and listener.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class UserCancelFragment_ViewBinding implements Unbinder {
    private UserCancelFragment target;

    private View viewCancel;
    private View viewNext;

    public UserCancelFragment_ViewBinding(final UserCancelFragment target, View source) {
        this.target = target;

        // Each required lookup throws if its id is missing from the layout, and the typed ones
        // also throw if the view has another type, so a layout mismatch shows up at bind time.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_user_cancel, "field 'pft'", PopupFragmentTitle.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container_user_cancel_web, "field 'container'", ViewGroup.class);
        target.containerResult = Utils.findRequiredView(source, R.id.container_user_cancel_result, "field 'containerResult'");
        target.containerContent = Utils.findRequiredView(source, R.id.container_user_cancel_content, "field 'containerContent'");
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_user_cancel_result, "field 'iv'", ImageView.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_user_cancel_result, "field 'tv'", TextView.class);
        View view;
        // The buttons have no fields in the fragment; their views are kept here only so unbind can
        // detach their listeners.
        view = Utils.findRequiredView(source, R.id.btn_user_cancel_cancel, "method 'onCancelClick'");
        viewCancel = view;
        // DebouncingOnClickListener drops taps that arrive before the current click has been
        // handled, so a fast double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_user_cancel_next, "method 'onNextClick'");
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        UserCancelFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws; UserCancelFragment nulls
        // its unbinder after unbinding, which keeps this from happening.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.container = null;
        target.containerResult = null;
        target.containerContent = null;
        target.iv = null;
        target.tv = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
