package com.bravano.vvportal.screen;

/**
 * Handles taps on the books of CourseListAdapter2's small-image cells, which get it; no
 * first-commit code calls a member of it, so it declares none yet.
 */
public interface BookItemListener {
}
