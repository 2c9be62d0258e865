/*
 * Tests how BookPageHelper chooses a page mode from a book's charge type and state, and how many
 * pages that mode offers, for a 120-page book.
 */
package com.bravano.vvportal.qr;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.model.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a book's detail offers: the whole book when free or bought, else its trial pages, else nothing before buying. */
@RunWith(RobolectricTestRunner.class)
public class BookPageRuleTest {

    /**
     * Every book shares id 201 and 120 pages; only charge type, charge state and trial pages vary.
     */
    private static BookItem book(int chargeType, int chargeState, int trialPages) {
        BookItem book = new BookItem(201, 1);
        book.chargeType = chargeType;
        book.chargeState = chargeState;
        book.pageCount = 120;
        book.minTrialPage = trialPages;
        return book;
    }

    private static int[] offer(BookItem book) {
        // The state passed in comes from getChargeState(), not directly from the chargeState
        // field.
        int page = BookPageHelper.getPage(book, book.chargeType, book.getChargeState());
        return new int[]{page, BookPageHelper.getPageCount(page, book)};
    }

    @Test
    public void freeOrBoughtOpensWholeTrialOpensItsPagesElseNone() {
        // Traced cases: type 0 gives mode 0 and 120 pages; type 1 with state 1 gives 120 pages.
        // Type 1 with state 0 gives mode 1 and 10 pages when 10 trial pages are set, and mode 2
        // and 0 pages when none are.
        assertEquals(0, offer(book(0, 0, 10))[0]);
        assertEquals(120, offer(book(0, 0, 10))[1]);
        assertEquals(120, offer(book(1, 1, 10))[1]);
        assertEquals(1, offer(book(1, 0, 10))[0]);
        assertEquals(10, offer(book(1, 0, 10))[1]);
        assertEquals(2, offer(book(1, 0, 0))[0]);
        assertEquals(0, offer(book(1, 0, 0))[1]);
    }
}
