package com.bravano.vvportal;

/** What a view hands its events to. */
public interface BasePresenter {
}
