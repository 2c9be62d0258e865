package com.bravano.vvportal.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassroomMatchTest {

    /** The lookups read the classroom database, off the main thread as their callers run them. */
    private static Pair<Integer, List<BookMatch>> find(int bookId, int companyId) throws Exception {
        return BaseApplication.instance.dbExecutor.submit(() -> ClassroomHelper.findMatches(bookId, companyId)).get();
    }

    @Test
    public void savedProgressComesFirstThenTheLocalClassroomsThenTheServer() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            BaseApplication.instance.setCurrentUser(new UserInfo(101, 1, 1, 0L, 0, "u101", server.signInElsewhere("alice"), "Alice", "alice",
                    "", "", "", 0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
            // nothing stored: the user's classes come from the server, and book 201 of company 7 is in one of them only
            assertNull(find(201, 7).second);
            for (int i = 0; i < 200 && BaseApplication.instance.dbExecutor.submit(() -> ClassroomHelper.findProgress(201, 7)).get() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        assertEquals(61, find(201, 7).first.intValue());

        // no progress for book 202: the stored classes, both of which hold it, are offered
        Pair<Integer, List<BookMatch>> both = find(202, 7);
        assertEquals(0, both.first.intValue());
        assertEquals("Ocean class", both.second.get(0).name);
        assertEquals("Reading club", both.second.get(1).name);
    }
}
