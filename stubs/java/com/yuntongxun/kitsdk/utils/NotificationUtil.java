// Stand-in for the IM kit's com.yuntongxun.kitsdk.utils.NotificationUtil, building the notification
// with the platform's Notification.Builder; not the maker's code.
package com.yuntongxun.kitsdk.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationUtil {

    /**
     * defaults carries sound, vibration and lights (Notification.DEFAULT_*); vibrate is the caller's
     * flag for a notification without sound, which defaults already expresses.
     */
    public static Notification buildNotification(Context context, int icon, int defaults, boolean vibrate,
                                                 String ticker, String title, String text,
                                                 Bitmap largeIcon, PendingIntent contentIntent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setDefaults(defaults)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent);
        return builder.build();
    }
}
