package com.bravano.vvportal.record;

/**
 * A lesson's study record as the lesson list shows it: how far the lesson has been studied, in
 * percent.
 */
public class RecordInfo {
    /**
     * Percent studied; nothing here keeps it within 0 to 100.
     */
    public int progress;

    public RecordInfo(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
