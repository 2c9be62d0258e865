package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

/**
 * The title row of a store channel: the channel's title and, when the channel has more to show, a
 * "more" button that calls the {@link MoreClickListener}.
 */
public class ChannelTitleBar extends LinearLayout {

    public interface MoreClickListener {
        void onMoreClick();
    }

    private final TextView titleView;
    private final TextView moreView;
    private MoreClickListener moreClickListener;

    public ChannelTitleBar(Context context) {
        this(context, null);
    }

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflated with attachToRoot set, so the title and the more button become children of this
        // bar.
        LayoutInflater.from(context).inflate(R.layout.view_channel_title_bar, this, true);
        titleView = findViewById(R.id.tv_channel_title);
        moreView = findViewById(R.id.tv_channel_title_more);
        // A click before a listener is set does nothing.
        moreView.setOnClickListener(v -> {
            if (moreClickListener != null) moreClickListener.onMoreClick();
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setChannelTitleMoreClickListener(MoreClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * Until one of these two is called, the more button keeps the visibility the layout gives it.
     */
    public void showMoreButton() {
        moreView.setVisibility(View.VISIBLE);
    }

    public void hideMoreButton() {
        moreView.setVisibility(View.GONE);
    }

    /** The emphasised style (a bold, larger title) for channels shown as cards. */
    public void setStyle(boolean emphasised) {
        titleView.setTypeface(emphasised ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Sizes are in sp, so they follow the user's font scale: 17 when emphasised, 15 otherwise.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, emphasised ? 17 : 15);
    }
}
