/*
 * Checks the notification channels that exist after app start, and what createPushTask posts:
 * channel, title, text, and the tap and swipe intents. Posting is not immediate, so results are
 * polled from the shadow NotificationManager. The second test seeds the application's titles and
 * subtitles lists before a push, expects a summary notification, then runs the swipe intent's
 * service until titles is empty.
 */
package com.bravano.vvportal.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.receiver.NotificationIntentService;
import com.bravano.vvportal.splash.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Notification channels from the start, and push messages shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final NotificationManager manager = (NotificationManager)
            BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Polls up to 200 times at 20 ms, about four seconds. It returns whatever has been posted even
     * if fewer than count arrived, so a caller's get(0) fails on an empty list.
     */
    private List<Notification> awaitNotifications(int count) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().size() < count; i++) {
            Thread.sleep(20);
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void channelsExistAfterStartAndAPushOpensTheAppWhenTapped() throws Exception {
        assertNotNull(manager.getNotificationChannel("Channel-Media"));
        assertNotNull(manager.getNotificationChannel("Channel-Common"));
        assertNotNull(manager.getNotificationChannel("Channel-Push"));

        // A push shaped as body.custom with a title and content.
        String push = "{\"body\":{\"custom\":{\"title\":\"New book\",\"content\":\"Read it now\"}}}";
        NotificationHelper.createPushTask(push);
        Notification notification = awaitNotifications(1).get(0);
        assertEquals("Channel-Push", notification.getChannelId());
        assertEquals("New book", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        // Spaces are removed on both sides, so the extra matches the push even if its JSON spacing
        // was changed.
        assertEquals(push.replace(" ", ""), tap.getStringExtra("MESSAGE_OBJ").replace(" ", ""));
        assertTrue(tap.getBooleanExtra("START_FROM_NOTIFICATION", false));
    }

    @Test
    public void queuedPushesAreSummedUpUntilSwipedAway() throws Exception {
        BaseApplication.instance.titles.add("First");
        BaseApplication.instance.subtitles.add("one");
        BaseApplication.instance.titles.add("Second");
        BaseApplication.instance.subtitles.add("two");
        // Uses the body.text shape. With two titles already queued, the expected notification has
        // the title "2 new messages" and the text "Third".
        NotificationHelper.createPushTask("{\"body\":{\"text\":{\"title\":\"Third\",\"content\":\"three\"}}}");
        Notification notification = awaitNotifications(1).get(0);
        assertEquals("2 new messages", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Third", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent swipe = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationIntentService.class.getName(), swipe.getComponent().getClassName());
        // Delivers the saved swipe intent to the service. The loop also idles the main looper each
        // round, so work the service posts there can run before titles is checked.
        Robolectric.buildIntentService(NotificationIntentService.class, swipe).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !BaseApplication.instance.titles.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BaseApplication.instance.titles.isEmpty());
    }
}
