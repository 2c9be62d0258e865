package com.bravano.vvportal.dict.event;

/**
 * EventBus event: open a dictionary reference (the entry's offsets, its id and the word).
 */
public class DictReferenceEvent {
    /**
     * offsetXId and entryXId correspond to the InterpretData columns of the same names.
     */
    public int offsetXId;
    public int entryXId;
    public String entryId;
    public String word;

    public DictReferenceEvent(int offsetXId, int entryXId, String entryId, String word) {
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.entryId = entryId;
        this.word = word;
    }
}
