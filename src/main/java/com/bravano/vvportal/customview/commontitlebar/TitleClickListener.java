package com.bravano.vvportal.customview.commontitlebar;

/**
 * The buttons of a {@link SuperTitleBar}; a page overrides the ones it shows.
 */
public interface TitleClickListener {
    /**
     * Every button has an empty default, so a page overrides only the buttons it shows.
     */
    default void onBackClicked() {
    }

    default void onSearchClicked() {
    }

    default void onExtraClicked() {
    }

    default void onShareClicked() {
    }

    default void onMenuClicked() {
    }
}
