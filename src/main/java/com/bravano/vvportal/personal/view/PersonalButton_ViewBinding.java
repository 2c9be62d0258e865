/*
 * Looks up the icon, label and base-layout views by id in the source view and stores them in the
 * target's fields, then nulls them again on unbind. Each lookup throws if its id is missing; the
 * typed two also throw if the view is of the wrong class.
 */
package com.bravano.vvportal.personal.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class PersonalButton_ViewBinding implements Unbinder {
    private PersonalButton target;

    public PersonalButton_ViewBinding(PersonalButton target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.iv_personal_btn, "field 'iv'", ImageView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.tv_personal_btn, "field 'tv'", TextView.class);
        target.baseLayout = Utils.findRequiredView(source, R.id.bl_personal_btn, "field 'bl'");
    }

    @Override
    public void unbind() {
        PersonalButton target = this.target;
        // Guards against a repeat unbind: target is nulled below, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.icon = null;
        target.label = null;
        target.baseLayout = null;
    }
}
