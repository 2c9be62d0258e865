/*
 * A personal button whose own layout adds a red-dot view. ButterKnife binds the dot, together with
 * the base fields, through the matching generated binding, and the two methods switch it between
 * visible and gone.
 */
package com.bravano.vvportal.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import cn.touchv.aGM4nb2.R;

public class PersonalButtonMessage extends PersonalButton {

    @BindView(R.id.iv_personal_btn_red_dot)
    View redDot;

    public PersonalButtonMessage(Context context) {
        super(context);
    }

    public PersonalButtonMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context) {
        View.inflate(context, R.layout.layout_personal_button_message, this);
    }

    public void hideRedDot() {
        redDot.setVisibility(GONE);
    }

    public void showRedDot() {
        redDot.setVisibility(VISIBLE);
    }
}
