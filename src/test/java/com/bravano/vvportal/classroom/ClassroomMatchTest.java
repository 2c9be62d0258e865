package com.bravano.vvportal.classroom;

import static org.junit.Assert.assertEquals;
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
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ClassroomMatchTest {

    /**
     * The lookups read the classroom database, off the main thread as their callers run them; the main
     * thread meanwhile delivers the server's answer.
     */
    private static Pair<Integer, List<BookMatch>> find(int bookId, int companyId) throws Exception {
        // The lookup runs on dbExecutor while this thread idles the main looper between sleeps, so
        // anything the lookup waits for on the main thread can still run. There is no time limit,
        // so a lookup that never ends hangs the test.
        Future<Pair<Integer, List<BookMatch>>> found = BaseApplication.instance.dbExecutor.submit(() -> ClassroomHelper.findMatches(bookId, companyId));
        while (!found.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return found.get();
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
            assertEquals(61, find(201, 7).first.intValue());
        } finally {
            server.stop();
        }
        // The server is stopped by now, so the same answer, 61, has to come from data stored
        // locally by the first lookup.
        assertEquals(61, find(201, 7).first.intValue());

        // no progress for book 202: the stored classes, both of which hold it, are offered
        Pair<Integer, List<BookMatch>> both = find(202, 7);
        // 0 means no single classroom was settled on. The candidates then follow in the list, and
        // the order is asserted.
        assertEquals(0, both.first.intValue());
        assertEquals("Ocean class", both.second.get(0).name);
        assertEquals("Reading club", both.second.get(1).name);
    }
}
