package com.bravano.vvportal.helper;

import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.qr.ItemTypes;

/** Which shelf entries download as a book and which as a series. */
public class ItemTypeHelper {

    /** A book entry: a BookItem's type is one of the book types. */
    public static boolean isBookType(int type) {
        return ItemTypes.isKnownBookType(type);
    }

    public static boolean isSeriesType(int type) {
        // Every type that is not a book type counts as a series, including unknown ones.
        return !isBookType(type);
    }

    public static boolean isBookItem(ShelfItem holder) {
        // This reads the shelf entry's own type, where 1 marks a book, not the book type list.
        return holder.type == 1;
    }

    /** A series whose books are all downloaded (status 3) has nothing to download. */
    public static boolean isExcludedFromDownload(BannerItem item) {
        // A non-series, or a series with no book list, is never excluded. An empty list is
        // excluded, because no book fails the check.
        if (!(item instanceof Series) || ((Series) item).books == null) {
            return false;
        }
        for (BookItem book : ((Series) item).books) {
            if (book.downloadStatus != 3) {
                return false;
            }
        }
        return true;
    }

    /** Media keep no book download row. */
    public static boolean isSpecialType(int type) {
        return ItemTypes.isMedia(type);
    }
}
