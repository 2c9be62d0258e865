package com.bravano.vvportal.loading.event;

/**
 * EventBus event: download progress (type 1 running, 0 stopped) of an id, in percent.
 */
public class DownloadProgressEvent {
    /**
     * Fields are public and mutable, and percent is kept exactly as given.
     */
    public int type;
    public int id;
    public int percent;

    public DownloadProgressEvent(int type, int id, int percent) {
        this.type = type;
        this.id = id;
        this.percent = percent;
    }
}
