/*
 * Holds a start and end time and a start and end index; reset sets all four to zero.
 */
package com.bravano.vvportal.download.queue;

public class SyncState {
    public long startTime, endTime;
    public int startIndex, endIndex;

    public void reset() {
        startTime = 0;
        endTime = 0;
        startIndex = 0;
        endIndex = 0;
    }
}
