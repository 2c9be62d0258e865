/*
 * Binds the fragment's content panel and six channel buttons to their views by resource ID, and
 * routes clicks on the panel to onContainerClick. The constructor fills the target's fields, and
 * unbind clears them and removes the click listener. A binding can be unbound only once.
 */
package com.bravano.vvportal.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.app.R;

public class BookDetailBuySettingFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private BookDetailBuySettingFragment target;

    /**
     * Kept so that unbind can remove the click listener it set on the panel.
     */
    private View contentView;

    public BookDetailBuySettingFragment_ViewBinding(BookDetailBuySettingFragment target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the error raised when the view is absent from the
        // layout.
        view = Utils.findRequiredView(source, R.id.container_content, "field 'containerContent' and method 'onContainerClick'");
        target.containerContent = view;
        contentView = view;
        // The debouncing listener drops rapid repeat taps before they call onContainerClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContainerClick();
            }
        });
        target.btn1 = Utils.findRequiredViewAsType(source, R.id.buy_channel_1, "field 'btn1'", ImageView.class);
        target.btn2 = Utils.findRequiredViewAsType(source, R.id.buy_channel_2, "field 'btn2'", ImageView.class);
        target.btn3 = Utils.findRequiredViewAsType(source, R.id.buy_channel_3, "field 'btn3'", ImageView.class);
        target.btn4 = Utils.findRequiredViewAsType(source, R.id.buy_channel_4, "field 'btn4'", ImageView.class);
        target.btn5 = Utils.findRequiredViewAsType(source, R.id.buy_channel_5, "field 'btn5'", ImageView.class);
        target.btn6 = Utils.findRequiredViewAsType(source, R.id.buy_channel_6, "field 'btn6'", ImageView.class);
    }

    @Override
    public void unbind() {
        BookDetailBuySettingFragment target = this.target;
        // A second unbind finds target already null and fails here instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerContent = null;
        target.btn1 = null;
        target.btn2 = null;
        target.btn3 = null;
        target.btn4 = null;
        target.btn5 = null;
        target.btn6 = null;

        contentView.setOnClickListener(null);
        contentView = null;
    }
}
