package com.bravano.vvportal.screen;

/**
 * Handles taps on the cells of the channel, course-list, micro-item and news adapters, which
 * hand it to their holders; no first-commit code calls a member of it, so it declares none yet.
 */
public interface ItemClickListener {
}
