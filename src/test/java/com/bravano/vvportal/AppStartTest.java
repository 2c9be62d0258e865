package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.splash.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void welcomeOpensTheHost() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.instance);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pinnedLibraryStringIdsResolve() {
        assertEquals("Search…", BaseApplication.instance.getString(androidx.appcompat.R$string.abc_search_hint));
    }
}
