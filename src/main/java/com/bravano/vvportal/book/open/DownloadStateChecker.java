package com.bravano.vvportal.book.open;

import com.bravano.vvportal.download.cache.StudyRecordCache;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;

/** Whether a listed book is in the download queue (waiting or running), so its progress shows. */
public class DownloadStateChecker {

    public static boolean isDownloadingItem(ShelfItem item) {
        return StudyRecordCache.getInstance().containsId(item.content.id);
    }

    public static boolean isDownloadingBook(BookItem book) {
        return StudyRecordCache.getInstance().containsId(book.id);
    }
}
