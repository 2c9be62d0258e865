package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

/**
 * The title bar of a page shown over the main screen: a return button and a centred title. The
 * return button calls the page's {@link ReturnCallback}.
 */
public class PopupFragmentTitle extends FrameLayout {

    public interface ReturnCallback {
        void onReturn();
    }

    private final TextView titleView;
    private final View returnView;
    private ReturnCallback returnCallback;

    public PopupFragmentTitle(Context context) {
        this(context, null);
    }

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_popup_fragment_title, this, true);
        titleView = findViewById(R.id.tv_ptf_title);
        returnView = findViewById(R.id.iv_ptf_return);
        // A return click before a callback is set does nothing.
        returnView.setOnClickListener(v -> {
            if (returnCallback != null) returnCallback.onReturn();
        });
    }

    public void setPTFReturnCallback(ReturnCallback callback) {
        this.returnCallback = callback;
    }

    /** Shows or hides the return button (a page with nothing to return to offers none). */
    public void setReturnShown(boolean shown) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        returnView.setVisibility(shown ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * resId is a string resource.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
