/*
 * Carries a single public boolean flag, set from the first constructor argument.
 */
package com.bravano.vvportal.exam.events;

public class BoolHolder {
    public boolean flag;

    public BoolHolder(boolean flag, boolean secondFlag) {
        this.flag = flag;
    }
}
