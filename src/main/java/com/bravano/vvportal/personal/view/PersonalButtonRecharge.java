/*
 * A personal button that differs from the base only in the layout it inflates. That layout must
 * still hold the icon, label and base-layout ids that the base binding requires.
 */
package com.bravano.vvportal.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.touchv.aGM4nb2.R;

public class PersonalButtonRecharge extends PersonalButton {
    public PersonalButtonRecharge(Context context) {
        super(context);
    }

    public PersonalButtonRecharge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context) {
        View.inflate(context, R.layout.layout_personal_button_recharge, this);
    }
}
