package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * The course a message entry opens: its type, and whether the user may open it free.
 */
public class Course implements Serializable {
    /**
     * Serialized with the entry; adding or renaming fields changes the default serialized form.
     */
    public int type;
    private boolean free;

    public void setFree(boolean free) {
        this.free = free;
    }
}
