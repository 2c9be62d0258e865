package com.bravano.vvportal.util;

import com.bravano.vvportal.model.PurchaseItem;

import java.util.List;

/** Checks over the purchase record lists. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Whether every record is of the first record's item (its id and type). */
    public static boolean isSingleCourse(List<PurchaseItem> records) {
        // An empty list throws here, so callers must pass at least one record.
        PurchaseItem first = records.get(0);
        for (PurchaseItem item : records) {
            if (item.id != first.id || item.type != first.type) {
                return false;
            }
        }
        return true;
    }
}
