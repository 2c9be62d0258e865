package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.ShelfItem;

/**
 * Whether a shelf or list entry is downloading, by its download state (1 active, 2 paused,
 * 3 waiting, 4 finished, as the shelf adapters set it): an active or waiting entry takes progress
 * updates, a paused or finished one does not.
 */
public final class DownloadStateChecker {

    private DownloadStateChecker() {
    }

    public static boolean isDownloadingBook(BannerItem item) {
        // Only 1 (active) and 3 (waiting) count; 2, 4 and any other value do not.
        return item.state == 1 || item.state == 3;
    }

    public static boolean isDownloadingItem(ShelfItem item) {
        // A shelf item is judged by its content entry's state.
        return isDownloadingBook(item.content);
    }
}
