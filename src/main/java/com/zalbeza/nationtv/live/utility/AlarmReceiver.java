package com.zalbeza.nationtv.live.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.SplashLoginActivity;

/**
 * Receives the programme alarms that AlarmService sets and posts their notification. The extras
 * are AlarmService's: ICON_ID (0 means the app icon), TITLE, MESSAGE and NOTIFICATION_ID, which is
 * also the id of the posted notification, so a later alarm with the same id replaces it. Tapping
 * the notification opens the app at its launcher screen.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "programme_alert";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        int iconId = 0;
        String title = null;
        String message = null;
        int notificationId = 0;
        if (extras != null) {
            iconId = extras.getInt("ICON_ID", 0);
            title = extras.getString("TITLE");
            message = extras.getString("MESSAGE");
            notificationId = extras.getInt("NOTIFICATION_ID", 0);
        }
        if (iconId == 0) {
            iconId = R.mipmap.ic_launcher;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        Intent open = new Intent(context, SplashLoginActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // notificationId as the request code keeps one PendingIntent per alarm.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that exists already changes nothing, so this is safe on every alarm.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (message != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(message));
        }

        manager.notify(notificationId, builder.build());
    }
}
