package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;




import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theApplicationObjectIsBaseApplication() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.instance);
    }

    @Test
    public void pinnedLibraryStringIdsResolve() {
        assertEquals("Search…", BaseApplication.instance.getString(androidx.appcompat.R$string.abc_search_hint));
    }
}
