/*
 * Tests the dictionary screen's font popup and about page in a Robolectric DictActivity. The font
 * test adds DictFontFragment to host_container and expects the middle button selected when no size
 * is stored. A tap on the large button stores 2 under key "3" of the "dict" preferences, moves the
 * selection and posts one DictFontSizeEvent; a second tap on the size already current posts
 * nothing. The about test posts OpenDictAboutEvent and checks that DictAboutFragment fills
 * host_container with its title and version line, and that its return icon removes it again.
 */
package com.bravano.vvportal.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.bravano.vvportal.dict.event.DictFontSizeEvent;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.report.DictAboutFragment;
import com.bravano.vvportal.dict.report.DictFontFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.touchv.aGM4nb2.R;

/** The dictionary screen and its popups, as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class DictPagesTest {

    /**
     * EventBus subscriber that records the size of each DictFontSizeEvent in order, so the test
     * can count events as well as read them.
     */
    public static class SizeEvents {
        public final List<Integer> sizes = new ArrayList<>();

        @Subscribe
        public void onSize(DictFontSizeEvent event) {
            sizes.add(event.size);
        }
    }

    @Test
    public void fontPopupStoresThePickedSizeHighlightsItAndPostsTheEvent() {
        // setup() takes the activity through create, start and resume, so its views exist for the
        // fragment.
        DictActivity activity = Robolectric.buildActivity(DictActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.host_container, DictFontFragment.newInstance()).commitNow();
        // nothing stored yet: the middle size is the current one
        assertTrue(activity.findViewById(R.id.btn_dict_font_mid).isSelected());

        SizeEvents events = new SizeEvents();
        EventBus.getDefault().register(events);
        try {
            // Large stores 2; -1 as the default makes a missing value fail the check.
            activity.findViewById(R.id.btn_dict_font_large).performClick();
            assertEquals(2, SPUtils.getInstance("dict").getInt("3", -1));
            assertTrue(activity.findViewById(R.id.btn_dict_font_large).isSelected());
            assertFalse(activity.findViewById(R.id.btn_dict_font_mid).isSelected());
            // the size now current: a second tap on it sends nothing
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            activity.findViewById(R.id.btn_dict_font_large).performClick();
            // Exactly one event, from the first tap, carrying size 2.
            assertEquals(1, events.sizes.size());
            assertEquals(2, (int) events.sizes.get(0));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void aboutEventOpensTheAboutPageWhichClosesByItsTitle() {
        DictActivity activity = Robolectric.buildActivity(DictActivity.class).setup().get();
        // The activity must already be subscribed; executePendingTransactions runs whatever
        // transaction its handler queued, so the lookup below sees the new page.
        EventBus.getDefault().post(new OpenDictAboutEvent());
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(page instanceof DictAboutFragment);
        assertEquals(activity.getString(R.string.dict_about), ((TextView) activity.findViewById(R.id.tv_ptf_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_dict_about_version)).getText().toString().startsWith("Dictionary version"));

        // The return icon in the page's title bar pops the page; after the pending transactions
        // run, host_container holds no fragment.
        activity.findViewById(R.id.iv_ptf_return).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.host_container));
    }
}
