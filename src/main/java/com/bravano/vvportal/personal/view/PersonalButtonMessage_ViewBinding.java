/*
 * Binds the red-dot view on top of what the base binding sets, and clears it again on unbind. The
 * super constructor runs first, so the base fields are bound before redDot.
 */
package com.bravano.vvportal.personal.view;

import android.view.View;

import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class PersonalButtonMessage_ViewBinding extends PersonalButton_ViewBinding {
    private PersonalButtonMessage target2;

    public PersonalButtonMessage_ViewBinding(PersonalButtonMessage target, View source) {
        super(target, source);
        target2 = target;
        target.redDot = Utils.findRequiredView(source, R.id.iv_personal_btn_red_dot, "field 'redDot'");
    }

    @Override
    public void unbind() {
        PersonalButtonMessage target = target2;
        // A second unbind throws, because target2 is nulled by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target2 = null;
        target.redDot = null;
        super.unbind();
    }
}
