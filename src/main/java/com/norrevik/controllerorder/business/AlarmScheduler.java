/*
 * Schedules a repeating wake-up broadcast to AlarmRecieve every 165 seconds. The constructor
 * fetches the AlarmManager, and scheduleRepeatingAlarm builds the intent with extra TYPE set to
 * ALARM_SERVICE_NAME and keeps its PendingIntent.
 */
package com.norrevik.controllerorder.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norrevik.controllerorder.receive.AlarmRecieve;
import com.norrevik.controllerorder.util.Logger;

import java.util.Calendar;

public class AlarmScheduler {

    private Context context;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    public static String ALARM_SERVICE_NAME = "ALARM_SERVICE";
    public AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleRepeatingAlarm() {
        Logger.debug("Alarm", "setAlarm");
        Intent intent = new Intent(context, AlarmRecieve.class);
        intent.putExtra("TYPE", ALARM_SERVICE_NAME);
        // Request code 0 with the same intent yields the same PendingIntent on a second call, so
        // setRepeating replaces the earlier alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        // The first trigger is 165 s from now (165 * 1000 = 165000 ms), the same as the repeat
        // interval.
        calendar.setTimeInMillis(System.currentTimeMillis() + 165 * 1000);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 165 * 1000, pendingIntent);
    }

}
