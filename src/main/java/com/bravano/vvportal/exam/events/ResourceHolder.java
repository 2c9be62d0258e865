/*
 * Holds a writable BarVisibility reference, taken from the first constructor argument.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.classroom.BarVisibility;

public class ResourceHolder {
    public BarVisibility resource;

    public ResourceHolder(BarVisibility resource, int index) {
        this.resource = resource;
    }
}
