package com.bravano.vvportal.model;

/**
 * An item that can be downloaded (the base of {@link BookItem}): its status as stored (0 none,
 * 3 queued) and the state the detail page shows (1 downloading, 2 done).
 */
public class DownloadItem extends BannerItem {
    /**
     * The stored status and the shown state are kept apart, and both start at 0.
     */
    public int downloadStatus;
    public int downloadState;

    protected DownloadItem(int id, int type) {
        super(id, type);
    }
}
