/*
 * Builds Android notifications for the app. Three channel creators register the media, common and
 * push channels, once each, on Android O and later. A push message arriving as JSON text is parsed
 * off the calling thread and shown on the push channel. A fixed media-playing notification is
 * built for the caller to post. Both kinds of notification get the same icons and accent colour
 * from applyNotificationStyle. The push path reads titles and subtitles kept on the application
 * object to choose between a single message and an inbox-style summary.
 */
package com.bravano.vvportal.qr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import com.blankj.utilcode.util.StringUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.receiver.NotificationIntentService;
import com.umeng.umzid.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NotificationHelper {

    /**
     * 创建媒体通道
     */
    public static void createMediaChannel() {
        // Notification channels exist only from Android O on. On older versions nothing is created
        // here, and the compat builders ignore channel ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = notificationManager
                    .getNotificationChannel("Channel-Media");

            // A channel is created only when missing, so running this again never changes the
            // settings of one that already exists.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("Channel-Media",
                        "Channel-Media", NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription("Channel-Media");
                notificationChannel.setShowBadge(true);
                // Lights and vibration are off for media, unlike the common channel, which enables
                // both.
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * 创建时共用的通道
     */
    public static void createCommonChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChanel = notificationManager
                    .getNotificationChannel("Channel-Common");

            if (notificationChanel == null) {
                notificationChanel = new NotificationChannel("Channel-Common",
                        "Channel-Common", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChanel.setDescription("Channel-Common");
                notificationChanel.setShowBadge(true);
                notificationChanel.enableLights(true);
                notificationChanel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChanel);
            }
        }
    }

    /**
     * 创建消息通知通道
     */
    public static void createPushChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChanel = notificationManager
                    .getNotificationChannel("Channel-Push");

            if (notificationChanel == null) {
                notificationChanel = new NotificationChannel("Channel-Push",
                        "Channel-Push", NotificationManager.IMPORTANCE_DEFAULT);

                notificationChanel.setDescription("Channel-Push");
                notificationChanel.setShowBadge(true);
                notificationChanel.enableLights(false);
                notificationChanel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChanel);
            }
        }
    }

    /**
     * 绘制消息通知
     */
    private static void showPushNotification(JSONObject jsonObject) {

        // 解析
        JSONObject oBody = jsonObject.optJSONObject("body");

        // The body holds either a custom or a text object, and custom is read first. If the body,
        // or both of these objects, are missing, the calls below throw, and createPushTask catches
        // the exception. optString gives an empty string for an absent key.
        JSONObject oCustom = oBody.optJSONObject("custom");

        if (oCustom == null) {
            oCustom = oBody.optJSONObject("text");
        }

        String title = oCustom.optString("title");
        String content = oCustom.optString("content");

        // 构建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.instance, "Channel-Push");

        // 进入app

        Intent launchIntent = new Intent();

        BaseApplication.instance.configureLaunchIntent(launchIntent);

        launchIntent.putExtra("START_FROM_NOTIFICATION", true);

        launchIntent.putExtra("MESSAGE_OBJ", jsonObject.toString());

        // The request code is the same fixed id used to post the notification. FLAG_UPDATE_CURRENT
        // makes a newer push replace the extras held by the pending intent, and FLAG_ONE_SHOT lets
        // it fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(BaseApplication.instance, cn.touchv.aGM4nb2.R.id.push_notification_id, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // 滑掉
        Intent delIntent = new Intent(BaseApplication.instance, NotificationIntentService.class);
        // Swiping the notification away sends this action, with the message, to
        // NotificationIntentService.
        delIntent.setAction("com.bravano.vvportal.notification.del");
        delIntent.putExtra("MESSAGE_OBJ", jsonObject.toString());

        PendingIntent pDIntent = PendingIntent.getService(BaseApplication.instance, cn.touchv.aGM4nb2.R.id.push_notification_id, delIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        ArrayList<String> lstTitle = BaseApplication.instance.titles;
        ArrayList<String> lstSubTitle = BaseApplication.instance.subtitles;

        NotificationCompat.InboxStyle style = null;
        String shownTitle;
        String shownContent;

        // The summary style applies only when both stored lists hold more than one entry. With
        // three titles, the heading is string sts_20011 formatted with 3, there is one line per
        // stored title, and the collapsed text is this message's title. Otherwise the message's
        // own title and content are shown.
        if (lstTitle != null && lstTitle.size() > 1 && lstSubTitle != null && lstSubTitle.size() > 1) {

            int count = lstTitle.size();
            shownTitle = BaseApplication.instance.getString(cn.touchv.aGM4nb2.R.string.sts_20011, count);

            style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(shownTitle);

            for (String s : lstTitle) {
                style.addLine(s);
            }

            shownContent = title;
        } else {
            shownTitle = title;
            shownContent = content;
        }

        if (style != null) {
            builder.setStyle(style);
        }

        applyNotificationStyle(builder);
        builder.setContentTitle(shownTitle);
        builder.setContentText(shownContent);

        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(true);

        builder.setContentIntent(pIntent);
        builder.setDeleteIntent(pDIntent);

        // -1 is Notification.DEFAULT_ALL, which asks for the default sound, vibration and lights.
        // From Android O on, the channel's settings govern these instead.
        builder.setDefaults(-1);

        NotificationManager notificationManager2 = (NotificationManager)
                BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the fixed id replaces any earlier push notification instead of stacking.
        // The application object is told the title, content and built notification before it is
        // posted.
        if (notificationManager2 != null) {
            Notification notification = builder.build();
            BaseApplication.instance.onPushNotified(title, content, notification);
            notificationManager2.notify(cn.touchv.aGM4nb2.R.id.push_notification_id, notification);
        }
    }

    /**
     * Builds a notification on the media channel with the app name and a playing text, but does
     * not post it. Auto-cancel is off, so tapping it doesn't dismiss it.
     */
    public static Notification buildMediaNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.instance, "Channel-Media");
        applyNotificationStyle(builder);
        builder.setContentTitle(StringUtils.getString(R.string.app_name));
        builder.setContentText(StringUtils.getString(cn.touchv.aGM4nb2.R.string.media_playing));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setDefaults(-1);
        return builder.build();
    }

    /**
     * Parsing and display run on the application's executor. Any failure, such as malformed JSON
     * or a missing body, is printed and dropped, so nothing reaches the caller.
     */
    public static void createPushTask(String content) {
        BaseApplication.instance.executor.execute(() -> {

            try {
                JSONObject jsonObject = new JSONObject(content);

                showPushNotification(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Picks the small icon by Android version and sets the launcher icon as the large icon. The
     * accent colour comes from the launcher icon's vibrant swatch, then its dominant swatch, and
     * stays unset if neither exists. The bitmap is decoded and analysed on every call.
     */
    private static void applyNotificationStyle(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(cn.touchv.aGM4nb2.R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(cn.touchv.aGM4nb2.R.mipmap.ic_notification);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), cn.touchv.aGM4nb2.R.mipmap.ic_launcher);

        builder.setLargeIcon(largeIcon);

        Palette palette = Palette.from(largeIcon).generate();
        Palette.Swatch prominent = palette.getDominantSwatch();
        Palette.Swatch vibrant = palette.getVibrantSwatch();
        if (vibrant != null) {
            builder.setColor(vibrant.getRgb());
        } else if (prominent != null) {
            builder.setColor(prominent.getRgb());
        }
    }
}
