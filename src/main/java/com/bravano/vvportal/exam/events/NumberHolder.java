/*
 * Carries one public, mutable int that callers may read or overwrite.
 */
package com.bravano.vvportal.exam.events;

public class NumberHolder {
    public int number;

    public NumberHolder(int number) {
        this.number = number;
    }
}
