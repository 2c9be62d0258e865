/*
 * Checks the dictionary's feedback page inside a Robolectric DictActivity. The bundled dictionary
 * is unpacked on a worker and a user with id 5 is set before the activity is built, because the
 * page's form URL is built from that user. The list form and the add form are then added as
 * fragments, and the URLs their WebViews load are checked. Last, the add form's JavaScript bridge
 * is called by reflection, and the test waits on the main looper for the DictReferenceEvent that
 * the bridge posts through EventBus.
 */
package com.bravano.vvportal.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.event.DictReferenceEvent;
import com.bravano.vvportal.dict.main.data.manager.DictDataManager;
import com.bravano.vvportal.dict.report.DictReportFragment;
import com.bravano.vvportal.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import cn.touchv.aGM4nb2.R;

/** The dictionary's feedback page: its list and add forms, and entries the page refers to. */
@RunWith(RobolectricTestRunner.class)
public class DictFeedbackPageTest {

    public static class References {
        public final List<DictReferenceEvent> events = new ArrayList<>();

        @Subscribe
        public void onReference(DictReferenceEvent event) {
            events.add(event);
        }
    }

    /**
     * commitNow adds the page synchronously, so getView() is already set on return; the WebView is
     * taken as the last child of container_dict_web, so this depends on the page placing its
     * WebView last in that container.
     */
    private static WebView open(DictActivity activity, DictReportFragment page) {
        activity.getSupportFragmentManager().beginTransaction().add(R.id.host_container, page).commitNow();
        ViewGroup container = page.getView().findViewById(R.id.container_dict_web);
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void listAndAddFormsLoadTheirPagesAndAReferenceOpensTheEntry() throws Exception {
        // get() blocks until the unpack has finished, so the activity and its pages start with the
        // dictionary in place, and the database work stays off the main thread.
        Executors.newSingleThreadExecutor().submit(() -> DictDataManager.getInstance().checkAndExtractDict()).get();
        // Every field is zero or empty except id, which is set next; 5 is the value the user_id=5
        // check below expects in the form URL.
        UserInfo user = new UserInfo(0, 0, 0, 0L, 0, "", "", "", "", "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
        user.id = 5;
        BaseApplication.instance.setCurrentUser(user);
        DictActivity activity = Robolectric.buildActivity(DictActivity.class).setup().get();

        // newInstance(false, null) gives the list form, whose WebView must have loaded exactly
        // getFormUrl(), the URL with the /fbFA/ path and the user's id.
        WebView list = open(activity, DictReportFragment.newInstance(false, null));
        assertEquals(DictReportFragment.getFormUrl(), shadowOf(list).getLastLoadedUrl());
        assertTrue(DictReportFragment.getFormUrl().contains("/fbFA/") && DictReportFragment.getFormUrl().contains("user_id=5"));
        // newInstance(true, json) gives the add form, with a word passed as JSON; it loads a
        // different path, /fbAddFA/.
        WebView add = open(activity, DictReportFragment.newInstance(true, "{\"word\":\"book\"}"));
        assertTrue(shadowOf(add).getLastLoadedUrl().contains("/fbAddFA/"));

        References references = new References();
        EventBus.getDefault().register(references);
        try {
            // The bridge is looked up by the name the page registered it under; getMethod finds
            // the public method, and setAccessible is still needed because the bridge's class is
            // anonymous.
            Object bridge = shadowOf(add).getJavascriptInterface("mainWebInterface");
            java.lang.reflect.Method reference = bridge.getClass().getMethod("referenceEntryOrPhrase", String.class);
            reference.setAccessible(true); // the page's bridge is an anonymous class
            // For entry id "e2" the event must carry the id unchanged and 2 as entryXId.
            reference.invoke(bridge, "{\"paramEntryId\":\"e2\"}");
            // The event can arrive after the invoke returns, so the loop polls up to 200 times, 20
            // ms apart (about 4 s), and idles the main looper each time so posts queued on it run.
            for (int i = 0; i < 200 && references.events.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, references.events.size());
            assertEquals("e2", references.events.get(0).entryId);
            assertEquals(2, references.events.get(0).entryXId);
        } finally {
            // Unregistering in finally keeps this subscriber from catching events that later tests
            // post.
            EventBus.getDefault().unregister(references);
        }
    }
}
