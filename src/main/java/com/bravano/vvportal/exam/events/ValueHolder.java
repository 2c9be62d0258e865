/*
 * Carries one final int value, fixed once the object is built.
 */
package com.bravano.vvportal.exam.events;

public class ValueHolder {
    public final int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
