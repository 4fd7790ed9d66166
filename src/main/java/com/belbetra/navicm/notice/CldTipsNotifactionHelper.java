/*
 * Posts and removes persistent status-bar notifications by id. The NotificationManager is fetched
 * from the first context given and cached in a static field that both methods share. Both methods
 * use the id's absolute value, so -7 and 7 address the same notification. Any exception is printed
 * and swallowed.
 */
package com.belbetra.navicm.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cld.navi.mainframe.R;

public class CldTipsNotifactionHelper {
    private static NotificationManager manager = null;
    public static void showNotification(Context context, String tipsContent,
            int notiId) {

        try {
            if (manager == null) {
                manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Built with the app icon, the tip text as ticker, and the current time.
            Notification notification = new Notification(R.drawable.app_icon36,
                    tipsContent, System.currentTimeMillis());

            Intent it = new Intent();
            // Tapping the notification fires an empty intent, once, with request code 1.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                    it, PendingIntent.FLAG_ONE_SHOT);

            notification.contentIntent = contentIntent;
            notification.setLatestEventInfo(context.getApplicationContext(),
                    tipsContent, tipsContent, contentIntent);

            // This replaces all flags with FLAG_NO_CLEAR, so clear-all does not remove the
            // notification. Only clearNotification removes it.
            notification.flags = Notification.FLAG_NO_CLEAR;
            manager.notify(Math.abs(notiId), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void clearNotification(Context context, int notiId) {
        try {
            if (manager == null) {
                manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            manager.cancel(Math.abs(notiId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
