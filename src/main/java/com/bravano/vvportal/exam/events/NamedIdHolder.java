/*
 * Immutable pairing of an int id with a name, both final and exposed through getters.
 */
package com.bravano.vvportal.exam.events;

public class NamedIdHolder {
    private final int id;
    private final String name;

    public NamedIdHolder(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
