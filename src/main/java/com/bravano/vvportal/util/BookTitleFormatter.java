package com.bravano.vvportal.util;

import android.widget.TextView;

import com.bravano.vvportal.model.BannerItem;

/** Puts names and titles into text views. */
public final class BookTitleFormatter {

    private BookTitleFormatter() {
    }

    /** A null text shows as empty. */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text == null ? "" : text);
    }

    /** For views that may not be bound (yet or any more): a null view is skipped. */
    public static void setTextSafe(TextView view, CharSequence text) {
        if (view != null) {
            setText(view, text);
        }
    }

    /** The title shown for a book or series: its name. */
    public static String getTitle(BannerItem item) {
        // A null item throws here. A null name shows as empty through setText.
        return item.name;
    }

    /** Shows a book's or series' title. */
    public static void setTitle(TextView view, BannerItem item) {
        setText(view, getTitle(item));
    }

    public static void setTextRes(TextView view, int resId) {
        // resId must be a string resource; an unknown id throws Resources.NotFoundException.
        view.setText(resId);
    }
}
