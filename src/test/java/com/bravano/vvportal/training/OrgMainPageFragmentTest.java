/*
 * Shows an organisation's main page through FragmentUtil.showOrgMainPage and checks that it lists,
 * in order, the channels the PortalStubServer returns for page 8. The channels helper builds the
 * page in a fresh activity, waits for the list to fill, and reads the adapter's channel list by
 * reflection.
 */
package com.bravano.vvportal.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.recyclerview.adapter.BookSetGridAdapter;
import com.bravano.vvportal.stub.PortalStubServer;
import com.bravano.vvportal.util.FragmentUtil;

import cn.touchv.aGM4nb2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrgMainPageFragmentTest {

    /** The channels the organisation's main page (the page of that id) lists. */
    @SuppressWarnings("unchecked")
    private static List<CategoryChannel> channels(PortalStubServer server, int pageId) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The page id decides which page's channels are requested, and android.R.id.content is the
        // container the fragment goes into.
        FragmentUtil.showOrgMainPage(activity.getSupportFragmentManager(), "FRAG_ORG_MAIN", pageId, "Riverside", () -> { }, android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rv_org_main);
        // Polls up to 200 times, 25 ms apart, until the adapter has items. If none come, the
        // helper returns whatever list the adapter holds, and the caller's size check then fails.
        for (int i = 0; i < 200 && rv.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reads the private field "channels" declared on BookSetGridAdapter's superclass. Renaming
        // or moving that field makes this throw NoSuchFieldException.
        Field field = BookSetGridAdapter.class.getSuperclass().getDeclaredField("channels");
        field.setAccessible(true);
        return (List<CategoryChannel>) field.get(rv.getAdapter());
    }

    @Test
    public void anOrganisationsMainPageListsTheServersChannelsOfThatPage() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "u101", server.signInElsewhere("alice"), "Alice", "alice",
                    "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
            // Page 8 must list exactly two channels, Featured before Music.
            List<CategoryChannel> harbour = channels(server, 8);
            assertEquals(2, harbour.size());
            assertEquals("Featured", harbour.get(0).title);
            assertEquals("Music", harbour.get(1).title);
        } finally {
            server.stop();
        }
    }
}
