/*
 * Seeds the database with two books, one series holding both and one channel that points at that
 * series. It then starts HostActivity and asks its data fragment for page 1 with a "get_rec_data"
 * broadcast. Once the reply arrives, the page's channels go into a BookSetGridAdapter inside a
 * RecyclerView that is measured and laid out by hand, so its first row exists. That row must show
 * both book names in series order, and tapping its right-hand button must post a BookClickEvent
 * for book 202 on the default EventBus.
 */
package com.bravano.vvportal.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.FreshBuses;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.recyclerview.adapter.BookSetGridAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** A channel page: its stored channels come from the host's data fragment and list their books. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {

    public static class BookListener {
        final AtomicReference<BookItem> book = new AtomicReference<>();

        @Subscribe
        public void onBookClick(BookClickEvent event) {
            book.set(event.book);
        }
    }

    private static void storeChannel() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Each pair is an id and a name: books 201 and 202 are saved through BookDao on the same
        // open connection before it is closed.
        for (String[] b : new String[][]{{"201", "The Whale Road"}, {"202", "Coral Cities"}}) {
            // The empty braces make an anonymous subclass of BannerItem; only the id and the name
            // set next are used by the assertions.
            BannerItem book = new BannerItem(Integer.parseInt(b[0]), 1) { };
            book.name = b[1];
            BookDao.getInstance().save(db, 1, book);
        }
        ContentValues series = new ContentValues();
        series.put("series_id", 31);
        series.put("series_name", "Ocean Readers");
        // series_book_id is a comma-joined id list, and its order 201 then 202 is what puts The
        // Whale Road on the left and Coral Cities on the right.
        series.put("series_book_id", "201,202");
        db.insert("series", null, series);
        ContentValues channel = new ContentValues();
        channel.put("channel_id", 11);
        channel.put("channel_name", "Featured");
        channel.put("channel_order", 1);
        channel.put("in_page", 1);
        // Links the channel to series 31 inserted above; in_page 1 matches the page id the test
        // later requests.
        channel.put("channel_series_id", "31");
        channel.put("channel_page_line_count", 1); // one row of two books
        db.insert("channel", null, channel);
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void theStoredChannelListsItsBooksAndATapOpensOne() throws Exception {
        FreshBuses.reset();
        storeChannel();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        AtomicBoolean returned = new AtomicBoolean();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                returned.set(true);
            }
        };
        // The reply action is "return_page_data" with the request's volley tag appended, so the
        // filter uses "p1", the same tag put in the request.
        BroadcastHelper.registerReceiver(receiver, new IntentFilter("return_page_datap1"));
        Intent request = new Intent("get_rec_data");
        request.putExtra("PAGE_DATA_ID", 1);
        request.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", "p1");
        BroadcastHelper.sendBroadcast(request);
        // Up to 400 rounds of draining the main looper, then sleeping 50 ms (about 20 s). There is
        // no assertion on timeout; a missing reply shows up as the page size check failing.
        for (int i = 0; i < 400 && !returned.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        BroadcastHelper.unregisterReceiver(receiver);
        // Exactly one channel is expected: the Featured channel stored above.
        ArrayList<CategoryChannel> page = host.getBookshelfFragment().getPage(1, -1);
        assertEquals(1, page.size());

        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        BookSetGridAdapter adapter = new BookSetGridAdapter(host.getLifecycle(), 1, host, new SparseIntArray(),
                null, null, null, null, null, null);
        rv.setAdapter(adapter);
        ((ViewGroup) host.findViewById(R.id.host_container)).addView(rv);
        adapter.setBooks(page, true);
        // Lets any work the adapter posted while taking the channels run before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out explicitly at 1080 × 1920 makes the RecyclerView create its row
        // views now rather than on a later frame.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        // channel_page_line_count 1 gives one row of two books, so child 0 holds both name views.
        View row = rv.getChildAt(0);
        TextView left = row.findViewById(R.id.tv_banner_course_img_left_name);
        TextView right = row.findViewById(R.id.tv_banner_course_img_right_name);
        assertEquals("The Whale Road", left.getText().toString());
        assertEquals("Coral Cities", right.getText().toString());

        BookListener listener = new BookListener();
        // By default EventBus delivers on the posting thread, so the event posted by the click
        // reaches the listener before it is unregistered on the next lines.
        EventBus.getDefault().register(listener);
        row.findViewById(R.id.btn_banner_course_img_right).performClick();
        EventBus.getDefault().unregister(listener);
        assertTrue(listener.book.get() != null);
        assertEquals(202, listener.book.get().id);
    }
}
