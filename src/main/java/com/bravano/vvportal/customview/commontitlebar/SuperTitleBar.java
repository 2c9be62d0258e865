package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

/**
 * The title bar of the book pages: back, title, search, extra, share and menu buttons, each
 * reported to the {@link TitleClickListener}. The default style is dark on the bar's background;
 * the custom style is drawn over a cover, light or dark.
 */
public class SuperTitleBar extends LinearLayout {

    private final TextView titleView;
    private final ImageView backView;
    private final ImageView searchView;
    private final ImageView extraView;
    private final ImageView shareView;
    private final ImageView menuView;
    private TitleClickListener listener;

    public SuperTitleBar(Context context) {
        this(context, null);
    }

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_super_title_bar, this, true);
        titleView = findViewById(R.id.tv_stb_title);
        backView = findViewById(R.id.iv_stb_back);
        searchView = findViewById(R.id.iv_stb_search);
        extraView = findViewById(R.id.iv_stb_extra);
        shareView = findViewById(R.id.iv_stb_share);
        menuView = findViewById(R.id.iv_stb_menu);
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

    public void setTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBtnSearchClickable(boolean clickable) {
        searchView.setClickable(clickable);
        searchView.setEnabled(clickable);
    }

    /** Over a cover: a transparent bar with light (true) or dark (false) title and buttons. */
    public void applyCustomStyle(boolean light) {
        setBackgroundColor(Color.TRANSPARENT);
        tint(light ? Color.WHITE : Color.parseColor("#333333"));
    }

    public void applyDefaultStyle() {
        setBackgroundColor(Color.WHITE);
        tint(Color.parseColor("#333333"));
    }

    private void tint(int color) {
        titleView.setTextColor(color);
        backView.setColorFilter(color);
        searchView.setColorFilter(color);
        extraView.setColorFilter(color);
        shareView.setColorFilter(color);
        menuView.setColorFilter(color);
    }
}
