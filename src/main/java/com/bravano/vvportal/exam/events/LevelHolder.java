/*
 * Holds one level value, fixed at construction and read through getLevel.
 */
package com.bravano.vvportal.exam.events;

public class LevelHolder {
    private int level;

    public LevelHolder(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
