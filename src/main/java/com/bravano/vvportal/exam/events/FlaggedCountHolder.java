/*
 * Pairs a count with a primitive boolean flag; both are set at construction and only read
 * afterwards through getters.
 */
package com.bravano.vvportal.exam.events;

public class FlaggedCountHolder {
    private int count;
    private boolean flagged;

    public FlaggedCountHolder(int count, boolean flagged) {
        this.count = count;
        this.flagged = flagged;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
