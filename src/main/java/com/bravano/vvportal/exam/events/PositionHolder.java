/*
 * Holds one position, fixed at construction and read through getPosition.
 */
package com.bravano.vvportal.exam.events;

public class PositionHolder {
    private int position;

    public PositionHolder(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
