/*
 * Carries one writable ResourceValue reference, stored as passed to the constructor.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.classroom.match.ResourceValue;

public class ValueRefHolder {
    public ResourceValue value;

    public ValueRefHolder(ResourceValue value) {
        this.value = value;
    }
}
