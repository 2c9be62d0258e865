package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

/**
 * The title bar of the book pages: back, title, search, extra, share and menu buttons (a page
 * shows those its host offers), each reported to the {@link TitleClickListener}. The default style is dark on the bar's background;
 * the custom style is drawn over a cover, light or dark.
 */
public class SuperTitleBar extends LinearLayout {

    private final TextView titleView;
    private final TextView backView;
    private final TextView searchView;
    private final TextView extraView;
    private final TextView shareView;
    private final TextView menuView;
    private TitleClickListener listener;

    public SuperTitleBar(Context context) {
        this(context, null);
    }

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflated with attachToRoot true, so the layout's views become children of this bar and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_super_title_bar, this, true);
        titleView = findViewById(R.id.tv_stb_title);
        backView = findViewById(R.id.iv_stb_back);
        searchView = findViewById(R.id.iv_stb_search);
        extraView = findViewById(R.id.iv_stb_extra);
        shareView = findViewById(R.id.iv_stb_share);
        menuView = findViewById(R.id.iv_stb_menu);
        // placeholder art: each button a solid rounded shape of its own colour with its word,
        // darker while pressed, grey while disabled (back and share: the layout's bg_title_word_*)
        paint(searchView, 0xFF1E88E5, 0xFF1565C0);
        paint(extraView, 0xFF8E24AA, 0xFF6A1B9A);
        paint(menuView, 0xFFE65100, 0xFFBF360C);
        // Each click goes to whichever listener is set when it happens. With none set, the click
        // does nothing.
        backView.setOnClickListener(v -> {
            if (listener != null) listener.onBackClicked();
        });
        searchView.setOnClickListener(v -> {
            if (listener != null) listener.onSearchClicked();
        });
        extraView.setOnClickListener(v -> {
            if (listener != null) listener.onExtraClicked();
        });
        shareView.setOnClickListener(v -> {
            if (listener != null) listener.onShareClicked();
        });
        menuView.setOnClickListener(v -> {
            if (listener != null) listener.onMenuClicked();
        });
    }

    private static void paint(TextView button, int color, int pressed) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable takes the first state set that matches, so order matters. Disabled
        // comes first, so a pressed disabled button stays grey, and the empty set comes last as
        // the fallback.
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(0xFF9E9E9E));
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressed));
        states.addState(new int[]{}, shape(color));
        button.setBackground(states);
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // 16dp in pixels from the system display density, for example 32px at density 2.
        shape.setCornerRadius(16f * Resources.getSystem().getDisplayMetrics().density);
        return shape;
    }

    /** Shows only the buttons the page's host offers (the others have nothing behind them there). */
    public void showButtons(boolean back, boolean search, boolean extra, boolean share, boolean menu) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the bar.
        backView.setVisibility(back ? View.VISIBLE : View.GONE);
        searchView.setVisibility(search ? View.VISIBLE : View.GONE);
        extraView.setVisibility(extra ? View.VISIBLE : View.GONE);
        shareView.setVisibility(share ? View.VISIBLE : View.GONE);
        menuView.setVisibility(menu ? View.VISIBLE : View.GONE);
    }

    public void setTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBtnSearchClickable(boolean clickable) {
        // Both calls are needed: the button takes no clicks, and it shows the grey shape of the
        // disabled state.
        searchView.setClickable(clickable);
        searchView.setEnabled(clickable);
    }

    /** Over a cover: a transparent bar with light (true) or dark (false) title and buttons. */
    public void applyCustomStyle(boolean light) {
        // Transparent, so the cover beneath shows through the bar.
        setBackgroundColor(Color.TRANSPARENT);
        tint(light ? Color.WHITE : Color.parseColor("#333333"));
    }

    public void applyDefaultStyle() {
        // White bar with a dark title; this undoes applyCustomStyle.
        setBackgroundColor(Color.WHITE);
        tint(Color.parseColor("#333333"));
    }

    /** The title takes the style's colour; the buttons keep their white words on their own shapes. */
    private void tint(int color) {
        titleView.setTextColor(color);
    }
}
