package com.bravano.vvportal.base.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** A full-screen menu dialog told of the host it is attached to. */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachHost(context);
    }

    protected abstract void onAttachHost(Context context);
}
