/*
 * Holds one total, set at construction and read through getTotal.
 */
package com.bravano.vvportal.exam.events;

public class TotalHolder {
    private int total;

    public TotalHolder(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
