/*
 * Implements both dialog listener methods with empty bodies, so a subclass may override just one;
 * by default an action or cancel does nothing.
 */
package com.bravano.vvportal.callback;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;

public class SimpleDialogListener implements AlertDialogFragment.AlertListener {

    @Override
    public void onDialogAction(String tag, View v) {

    }

    @Override
    public void onDialogCancel(String tag, View v) {

    }
}
