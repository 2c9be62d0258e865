package com.bravano.vvportal.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.bravano.vvportal.BaseApplication;

/**
 * Runs when a push notification is swiped away (action "com.bravano.vvportal.notification.del"):
 * the messages it summed up are dismissed, so the next push starts a new summary.
 */
public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent (IntentService may pass one on restart) or any other action is ignored.
        if (intent != null && "com.bravano.vvportal.notification.del".equals(intent.getAction())) {
            // Both lists are cleared together, so the next push starts a new summary.
            BaseApplication.instance.titles.clear();
            BaseApplication.instance.subtitles.clear();
        }
    }
}
