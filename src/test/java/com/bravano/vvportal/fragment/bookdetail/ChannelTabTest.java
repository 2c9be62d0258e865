/*
 * Starts a local portal server and switches requests to plain http. It then builds the host
 * activity under Robolectric and pumps the main looper until the channel list's adapter holds two
 * rows. Finally it lays the list out at a fixed size and checks both row titles in order.
 */
package com.bravano.vvportal.fragment.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's channel tab: the page's channels come from the server and show as rows. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabTest {

    @Test
    public void theChannelTabShowsThePageChannelsFromTheServer() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            // Both switches are set before the activity is built, so the first channel request
            // already goes over plain http to the local server.
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            RecyclerView rv = host.findViewById(R.id.rv_channel_page);
            // Polls at most 400 times with 50 ms sleeps, about 20 s; the sleep lets the response
            // thread run and idle delivers what it posted; if two rows never arrive the count
            // assertion below fails instead of the test hanging.
            for (int i = 0; i < 400 && rv.getAdapter().getItemCount() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Without an explicit measure and layout the RecyclerView creates no child views and
            // getChildAt would return null; 1080 by 1920 leaves room for both rows.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);

            assertEquals(2, rv.getAdapter().getItemCount());
            assertEquals("Featured", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_channel_title)).getText().toString());
            assertEquals("Music", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_channel_title)).getText().toString());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the server running for later
            // tests.
            server.stop();
        }
    }
}
