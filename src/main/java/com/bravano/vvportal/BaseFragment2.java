package com.bravano.vvportal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The app's pages: a Fragment told of the context it is attached to. */
public abstract class BaseFragment2 extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Called after super.onAttach, so the subclass sees the fragment already attached.
        onContextAttached(context);
    }

    protected abstract void onContextAttached(Context context);

    /** The title bar's return button: closes this page. */
    public void onReturnClick() {
        closeFragment();
    }

    /** Closes this page: back to the previous page of its host, or removed when it is the only one. */
    public void closeFragment() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            // With no back stack entry the page is removed directly; allowing state loss lets this
            // run after the host saved its state.
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
