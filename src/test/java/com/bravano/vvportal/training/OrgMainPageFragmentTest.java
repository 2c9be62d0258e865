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

    @Test
    public void anOrganisationsMainPageListsTheServersChannels() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        RecyclerView rv;
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "u101", server.signInElsewhere("alice"), "Alice", "alice",
                    "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            FragmentUtil.showOrgMainPage(activity.getSupportFragmentManager(), "FRAG_ORG_MAIN", 8, "Riverside", () -> { }, android.R.id.content);
            shadowOf(Looper.getMainLooper()).idle();
            rv = activity.findViewById(R.id.rv_org_main);
            for (int i = 0; i < 200 && rv.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        Field field = BookSetGridAdapter.class.getSuperclass().getDeclaredField("channels");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<CategoryChannel> channels = (List<CategoryChannel>) field.get(rv.getAdapter());
        assertEquals(2, channels.size());
        assertEquals("Featured", channels.get(0).title);
        assertEquals("Music", channels.get(1).title);
    }
}
