/*
 * Binds DictAboutFragment's two view fields from the inflated layout and clears them again on
 * unbind.
 */
package com.bravano.vvportal.dict.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class DictAboutFragment_ViewBinding implements Unbinder {
    private DictAboutFragment target;

    public DictAboutFragment_ViewBinding(DictAboutFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so the layout and
        // the fields must match.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_dict_about, "field 'pft'", PopupFragmentTitle.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_dict_about_version, "field 'tvVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        DictAboutFragment target = this.target;
        // A second unbind throws, since target was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.tvVersion = null;
    }
}
