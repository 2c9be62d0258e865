package com.bravano.vvportal.dict.event;

/**
 * EventBus event: the dictionary font size was changed.
 */
public class DictFontSizeEvent {
    /**
     * The new size is passed on as given. Nothing here checks its range.
     */
    public int size;

    public DictFontSizeEvent(int size) {
        this.size = size;
    }
}
