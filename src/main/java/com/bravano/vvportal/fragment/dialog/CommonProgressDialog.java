/*
 * A progress dialog that the user cannot close. newInstance turns off cancelling, and onCreateView
 * inflates the spinner layout and fills its label from messageRes, which subclasses override to
 * change the text.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.touchv.aGM4nb2.R;

/**
 * A spinner the user cannot dismiss, shown while a request runs; the caller dismisses it.
 */
public class CommonProgressDialog extends DialogFragment {

    public static CommonProgressDialog newInstance() {
        CommonProgressDialog dialog = new CommonProgressDialog();
        // This is set on the instance before it is shown, so back presses and outside taps do not
        // close it; only a dismiss call from code does.
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_progress, container, false);
        TextView text = v.findViewById(R.id.tv_progress_text);
        // messageRes is called while the view is being created, so an override must not depend on
        // state that is set later than this.
        text.setText(messageRes());
        return v;
    }

    /** The text under the spinner. */
    protected int messageRes() {
        return R.string.progress_loading;
    }
}
