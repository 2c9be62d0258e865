/*
 * Binds OrgInfoFragment's title, list and action button by id, and wires the button to
 * onInfoActionClick through a DebouncingOnClickListener, which drops repeat clicks arriving
 * together. unbind reverses both.
 */
package com.bravano.vvportal.training;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class OrgInfoFragment_ViewBinding implements Unbinder {
    private OrgInfoFragment target;
    /**
     * Kept so unbind can remove the click listener from the button after the fragment's field is
     * cleared.
     */
    private View actionView;

    public OrgInfoFragment_ViewBinding(final OrgInfoFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_org_info, "field 'pft'", PopupFragmentTitle.class);
        // The raw view is looked up first because it serves both the tvAction field and the click
        // method, and the description string names both for the error message.
        View actionT = Utils.findRequiredView(source, R.id.btn_org_info_action, "field 'tvAction' and method 'onInfoActionClick'");
        target.tvAction = Utils.castView(actionT, R.id.btn_org_info_action, "field 'tvAction'", TextView.class);
        actionView = actionT;
        actionT.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInfoActionClick();
            }
        });
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_org_info, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        OrgInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.tvAction = null;
        target.rv = null;

        // Removing the listener stops the view from calling back into a fragment whose bindings
        // were cleared.
        actionView.setOnClickListener(null);
        actionView = null;
    }
}
