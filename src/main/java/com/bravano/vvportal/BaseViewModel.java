package com.bravano.vvportal;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

/** The app's view models; the requests they start end with them. */
public class BaseViewModel extends ViewModel {

    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCleared() {
        // Disposing stops every request still running, so none calls back into a cleared model.
        disposables.dispose();
        super.onCleared();
    }
}
