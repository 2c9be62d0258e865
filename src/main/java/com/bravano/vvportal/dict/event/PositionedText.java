/*
 * Carries a text with an integer position; both values are fixed by the constructor and read back
 * through the two getters.
 */
package com.bravano.vvportal.dict.event;

import com.bravano.vvportal.dict.interpret.bean.InterpretData;

public class PositionedText {
    private int position;
    private String text;

    public PositionedText(int position, InterpretData interpretData, String text) {
        this.position = position;
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
