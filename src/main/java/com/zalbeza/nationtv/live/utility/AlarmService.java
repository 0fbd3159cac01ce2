/*
 * Schedules and cancels one-shot broadcasts to AlarmReceiver. The icon, title, message and
 * notification id are carried in the intent extras. The notification id is also the PendingIntent
 * request code, so it decides which alarm a later call replaces or cancels.
 */
package com.zalbeza.nationtv.live.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmService {
    private Context context;
    public AlarmService(Context context) {
        this.context = context;
    }
    public void startAlarm(long timeMills, int icon_id, String title, String message, int notifID) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ICON_ID",icon_id);
        bundle.putString("TITLE",title);
        bundle.putString("MESSAGE",message);
        bundle.putInt("NOTIFICATION_ID", notifID);
        alarmIntent.putExtras(bundle);
        // FLAG_CANCEL_CURRENT drops an earlier pending intent with the same notifID, so scheduling
        // again for that id replaces the old alarm.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, notifID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats timeMills as wall-clock epoch milliseconds and wakes the device when
        // the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, timeMills, mAlarmSender);
    }

    public void cancelAlarm(int notifID) {
        // No extras are needed here, since pending intents are matched on component and request
        // code, not extras.
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, notifID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mAlarmSender);
    }
}
