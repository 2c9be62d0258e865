package com.bravano.vvportal.util;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/** Window set-up of the purchase, QR and reader-menu dialogs, done when they start. */
public final class BuyTracker {

    private BuyTracker() {
    }

    /** A dialog that sizes to its content, centred on a transparent window background. */
    public static void setupDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /** Whether a tap outside the dialog closes it. */
    public static void track(DialogFragment fragment, boolean cancelOnTouchOutside) {
        // getDialog is null until the fragment has created its dialog, so call this from onStart
        // or later.
        fragment.getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * A side panel on the left, full height: the whole width in portrait, half of it in
     * landscape.
     */
    public static void update(Dialog dialog, Resources resources) {
        int width = resources.getDisplayMetrics().widthPixels;
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A 2340 px wide screen in landscape gives a 1170 px panel.
            width /= 2;
        }
        Window window = dialog.getWindow();
        window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        // START is the left edge in left-to-right layouts and the right edge in right-to-left
        // ones.
        window.setGravity(Gravity.START);
    }
}
