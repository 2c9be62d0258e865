/*
 * Builds six named books, shows them in the pager fragment inside a host activity, and checks that
 * the cards show the books in list order and that a tap on a card hands that card's book to the
 * fragment's callback. commitNow attaches the fragment at once, so its view exists before the
 * assertions read it.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.model.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookDetailPagerFragmentTest {

    @Test
    public void moreBooksThanCardsFillTheCardsAndATapPlaysThatBook() {
        ArrayList<BookItem> books = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            BookItem book = new BookItem(i, 1);
            book.name = "Book " + i;
            books.add(book);
        }
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookDetailPagerFragment pager = BookDetailPagerFragment.newInstance(books);
        // A one-slot array lets the lambda record the book it gets, since a lambda may only
        // capture effectively final locals.
        BookItem[] played = new BookItem[1];
        pager.setCallback(book -> played[0] = book);
        host.getSupportFragmentManager().beginTransaction().add(R.id.host_container, pager).commitNow();

        // a phone shows three cards
        TextView second = pager.getView().findViewById(R.id.book_detail_pager_book2).findViewById(R.id.tv_book_detail_pager);
        assertEquals("Book 2", second.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // past the fast-click guard (and clicks other tests made)
        pager.getView().findViewById(R.id.book_detail_pager_book3).performClick();
        // assertSame checks identity, so the callback must receive the list's own object at index
        // 2, the third card's book, and not an equal copy.
        assertSame(books.get(2), played[0]);
    }
}
