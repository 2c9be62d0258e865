/*
 * A compound view that inflates a layout into itself and lets ButterKnife fill the base-layout,
 * icon and label fields, which the setters then change. Subclasses swap the layout by overriding
 * inflateLayout. Whatever layout they pick must hold all three ids, since the generated binding
 * requires each one. The count string is only stored and returned here and is never shown.
 */
package com.bravano.vvportal.personal.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.util.BookTitleFormatter;

public class PersonalButton extends ConstraintLayout {
    @BindView(R.id.bl_personal_btn)
    View baseLayout;
    @BindView(R.id.iv_personal_btn)
    ImageView icon;
    @BindView(R.id.tv_personal_btn)
    TextView label;
    private String count;

    public PersonalButton(Context context) {
        super(context);
        inflateLayout(context);
        // The code-created path binds right after inflating. The XML path, which uses the
        // two-argument constructor, binds in onFinishInflate instead.
        ButterKnife.bind(this);
    }

    public PersonalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Called from both constructors before any binding, so an override may only inflate and can't
     * rely on the subclass's own fields being set yet.
     */
    protected void inflateLayout(Context context) {
        View.inflate(context, R.layout.layout_personal_button, this);
    }

    public String getCount() {
        return count;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setBLVisibility(int visibility) {
        baseLayout.setVisibility(visibility);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    /**
     * setPadding takes pixels, so the value is in px and is applied to all four sides alike.
     */
    public void setImagePadding(int padding) {
        icon.setPadding(padding, padding, padding, padding);
    }

    public void setText(int resId) {
        BookTitleFormatter.setTextRes(label, resId);
    }

    public void setText(SpannableString text) {
        label.setText(text);
    }

    public void setText(String text) {
        BookTitleFormatter.setText(label, text);
    }
}
