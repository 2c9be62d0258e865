package com.bravano.vvportal.download.event;

/**
 * EventBus event: a download changed state (type 2 stopped, 3 progress, 4 course done) for an id.
 */
public class DownloadEvent {
    public int type;
    public int id;
    /**
     * The progress value, read along with type 3.
     */
    public int progress;

    public DownloadEvent(int type, int id, int progress) {
        this.type = type;
        this.id = id;
        this.progress = progress;
    }
}
