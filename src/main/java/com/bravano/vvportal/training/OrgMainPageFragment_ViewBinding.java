/*
 * Binds an OrgMainPageFragment's title view and list view from a root view and clears them again.
 * The constructor looks up both ids and throws if either is missing or of the wrong type. unbind
 * may run only once.
 */
package com.bravano.vvportal.training;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class OrgMainPageFragment_ViewBinding implements Unbinder {
    private OrgMainPageFragment target;

    public OrgMainPageFragment_ViewBinding(OrgMainPageFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_org_main, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_org_main, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        OrgMainPageFragment target = this.target;
        // Setting target to null next makes a second unbind throw here instead of writing to a
        // fragment that has already been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.rv = null;
    }
}
