/*
 * Carries one public, writable int index.
 */
package com.bravano.vvportal.exam.events;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
