/*
 * Places a fully downloaded series of two books (state 4, progress 100) in a ShelfAdapter, then
 * marks book 202 active with setBookStateActive. The series must move to state 1, and its progress
 * must drop to the share of its books still done. Book 201 stays at state 4, so 1 of 2 books is
 * done: 1 / 2 × 100 = 50.
 */
package com.bravano.vvportal.recyclerview;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.recyclerview.adapter.ShelfAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** A shelved series' download state follows its books' as the shelf reports them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSeriesStateTest {

    /**
     * A BookItem with only its id and download state set; the second constructor argument is kept
     * at 1 for both books.
     */
    private static BookItem book(int id, int state) {
        BookItem book = new BookItem(id, 1);
        book.state = state;
        return book;
    }

    @Test
    public void aBookOfADownloadedSeriesStartingMakesTheSeriesDownloadingWithItsShareDone() throws Exception {
        Series series = new Series(31, 2);
        series.state = 4;
        series.progress = 100;
        series.books = new ArrayList<>(Arrays.asList(book(201, 4), book(202, 4)));
        // The string ids mirror the two books in the same order, as the series carries both lists.
        series.bookIds = new ArrayList<>(Arrays.asList("201", "202"));
        Handler main = new Handler(Looper.getMainLooper());
        ShelfAdapter adapter = new ShelfAdapter(BaseApplication.instance, main, main, null, null);
        // The shelf holds one entry, the series itself, and the second list passed is empty.
        adapter.setData(new ArrayList<>(Arrays.asList(new ShelfItem(2, 0L, 0, series, false))), new ArrayList<>());

        adapter.setBookStateActive(202);
        // Polls up to 200 × 10 ms without draining the main looper, and leaves as soon as the
        // series state changes from 4.
        for (int i = 0; i < 200 && series.state == 4; i++) Thread.sleep(10);
        assertEquals(1, series.state);
        assertEquals(50, series.progress);
    }
}
