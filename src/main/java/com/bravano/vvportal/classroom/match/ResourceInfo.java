/*
 * Serializable record of one resource with public, mutable fields for id, type, title, range,
 * state and path. The instance checks compare type with 1 to 3 and state with 1 to 4, and one
 * static check tests any state value for 4.
 */
package com.bravano.vvportal.classroom.match;

import java.io.Serializable;

public class ResourceInfo implements Serializable {
    public int id;
    public int type;
    public String title;
    public int start;
    public int end;
    public int state;
    public String path;

    public ResourceInfo(int id, int type, String title, int start, int end, int state, String path) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.start = start;
        this.end = end;
        this.state = state;
        this.path = path;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    public boolean isStateTwo() {
        return state == 2;
    }

    public boolean isTypeTwo() {
        return type == 2;
    }

    public boolean isStateThree() {
        return state == 3;
    }

    /**
     * Static, so a raw state int can be tested without an instance; it matches the same value that
     * isStateFour checks on the field.
     */
    public static boolean isValueFour(int state) {
        return state == 4;
    }

    public boolean isStateFour() {
        return state == 4;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public boolean isStateOne() {
        return state == 1;
    }
}
