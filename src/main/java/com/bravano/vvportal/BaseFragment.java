package com.bravano.vvportal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** The app's dialog pages: a DialogFragment told of the context it is attached to. */
public abstract class BaseFragment extends DialogFragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Called after super.onAttach, so the subclass sees a fragment already attached to the
        // context.
        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);
}
