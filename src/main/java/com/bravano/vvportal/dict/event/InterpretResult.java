/*
 * Pairs an InterpretData with a word; both are set once in the constructor and, being final
 * fields, can only be read afterwards.
 */
package com.bravano.vvportal.dict.event;

import com.bravano.vvportal.dict.interpret.bean.InterpretData;

public class InterpretResult {
    private final InterpretData interpretData;
    private final String word;

    public InterpretResult(InterpretData interpretData, String url, String word) {
        this.interpretData = interpretData;
        this.word = word;
    }

    public InterpretData getInterpretData() {
        return interpretData;
    }

    public String getWord() {
        return word;
    }
}
