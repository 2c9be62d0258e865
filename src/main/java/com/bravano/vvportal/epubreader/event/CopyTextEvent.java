package com.bravano.vvportal.epubreader.event;

/**
 * EventBus event: copy the selected text.
 */
public class CopyTextEvent {
    /**
     * The reader posts this only with non-empty selected text.
     */
    public String text;

    public CopyTextEvent(String text) {
        this.text = text;
    }
}
