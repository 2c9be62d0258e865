package com.bravano.vvportal.channel.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryChannelTest {

    private static CategoryGroup group(int id, String name, int childId, String childName) {
        ArrayList<BookMeta> children = new ArrayList<>();
        children.add(new BookMeta(id, id, "All", 0, 0));
        children.add(new BookMeta(childId, id, childName, 0, 1));
        return new CategoryGroup(id, 0, null, 0, null, name, 0, children, 0, 0, null, 0, null, null);
    }

    /** The listed books once the first is the one expected (the list loads from the server). */
    private static List<BookItem> books(RecyclerView rv, String first) throws InterruptedException {
        CategoryChannelBookAdapter adapter = (CategoryChannelBookAdapter) rv.getAdapter();
        for (int i = 0; i < 200 && (adapter.getData().isEmpty() || !first.equals(adapter.getData().get(0).name)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // the list asks for its next page by itself once shown; its (empty) answer comes first
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return adapter.getData();
    }

    private static void tap(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickingACategoryAndAChildListsThatCategorysBooks() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            ArrayList<CategoryGroup> groups = new ArrayList<>();
            groups.add(group(50, "Reading", 52, "Science"));
            groups.add(group(60, "Songs", 53, "Animal songs"));
            CategoryChannel channel = new CategoryChannel(11, 7, "org7", "vvportal", 43, "Categories", 0, 0, 1, null, null,
                    0, 0, 0, 0, 0, 0, 0, null, 0, 0, 0, new ArrayList<>(), groups, 0, 0, 0, 0, 0, null, new ArrayList<>(),
                    new ArrayList<>(), 0, 0, new ArrayList<>(), null, 0, 0, null, null, 0, 0, 0, 0, new ArrayList<>());
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            CategoryChannelFragment fragment = CategoryChannelFragment.newInstance(channel);
            host.getSupportFragmentManager().beginTransaction()
                    .add(R.id.host_container, fragment, CategoryChannelFragment.TAG).commitNow();
            RecyclerView parents = host.findViewById(R.id.rv_category_channel_parent);
            RecyclerView children = host.findViewById(R.id.rv_category_channel_child);
            RecyclerView bookList = host.findViewById(R.id.rv_category_channel_item);

            // the first category, all of it: its children's books (the parser lists type-1 and
            // type-4 books; the seed's type-2 entry is not among them)
            List<BookItem> reading = books(bookList, "The Whale Road");
            assertEquals(2, reading.size());
            assertEquals("Coral Garden", reading.get(1).name);

            tap(children, 1); // Science
            List<BookItem> science = books(bookList, "Coral Garden");
            assertEquals(1, science.size());

            tap(parents, 1); // Songs
            List<BookItem> songs = books(bookList, "Whale Songs");
            assertEquals(1, songs.size());

            // the page's data comes again, now with the first category only: the list starts over at it
            channel.groupList = new ArrayList<>(groups.subList(0, 1));
            fragment.setChannel(channel);
            assertEquals(2, books(bookList, "The Whale Road").size());
        } finally {
            server.stop();
        }
    }
}
