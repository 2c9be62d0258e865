// Stand-in for RWidgetHelper's com.ruffian.library.widget.helper.RTextViewHelper (not served by
// the Maven registry): RBaseHelper plus a normal and a selected text colour.
package com.ruffian.library.widget.helper;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class RTextViewHelper extends RBaseHelper<TextView> {
    private int textColorNormal;
    private int textColorSelected;
    private boolean selectedSet;

    public RTextViewHelper(TextView view) {
        super(view);
        textColorNormal = view.getCurrentTextColor();
    }

    public RTextViewHelper setTextColorNormal(int color) {
        textColorNormal = color;
        applyTextColor();
        return this;
    }

    public RTextViewHelper setTextColorSelected(int color) {
        textColorSelected = color;
        selectedSet = true;
        applyTextColor();
        return this;
    }

    /**
     * Only the selected state gets its own colour; pressed and disabled show the normal one,
     * unlike the library.
     */
    private void applyTextColor() {
        if (selectedSet) {
            view.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{textColorSelected, textColorNormal}));
        } else {
            view.setTextColor(textColorNormal);
        }
    }
}
