/*
 * Holds one count, set at construction and exposed only through its getter.
 */
package com.bravano.vvportal.exam.events;

public class CountHolder {
    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
