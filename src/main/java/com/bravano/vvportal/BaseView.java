package com.bravano.vvportal;

/** A view driven by a presenter. */
public interface BaseView<T> {

    /**
     * Ties the view to the presenter it hands its events to.
     */
    void setPresenter(T presenter);
}
