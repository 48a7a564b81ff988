/*
 * Posts a high-priority "new order" notification that opens NotificationActivity, with sound,
 * lights and vibration, and briefly wakes the screen. On Android O and later it first registers a
 * high-importance channel under the id the builder posts to; older versions use the builder's own
 * priority, sound, lights and vibration. The wake lock is held in a field so a later acquire or
 * release can end the earlier lock.
 */
package com.norrevik.controllerorder.business;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.NotificationActivity;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.PrefsHelper;

public class NewOrderNotifier {

    private PowerManager.WakeLock wakeLock;
    private Context context;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;
    private PrefsHelper prefs;

    private long[] pattern = {1000, 2000, 1000, 3000, 1000, 3000, 1000, 3000,
            1000, 3000, 1000, 1000, 2000, 3000, 10000, 3000, 3000,
            1000, 2000, 1000, 3000, 1000, 3000, 1000, 3000, 1000, 3000,
                        1000, 1000, 2000, 3000, 1000, 2000, 1000, 3000,
            1000, 3000, 1000, 3000, 1000};

    public NewOrderNotifier(Context context) {
        this.context = context;
        prefs = new PrefsHelper(this.context);
        notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Get notified of new orders
     */
    private void showNewOrderNotification() {

        // The builder uses the same id, so on O and later the channel is created before notify;
        // creating an existing channel again keeps its user settings.
        String channelId = "NEW_ORDER";
        // The user-visible name of the channel.
        CharSequence name = "NEW_ORDER";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


            notificationManager.createNotificationChannel(notificationChannel);
        }


        Intent notificationIntent = new Intent(context, NotificationActivity.class);


        // Using the current millis as request code gives each call its own PendingIntent, and
        // FLAG_CANCEL_CURRENT cancels any matching earlier one first.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,(int)System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setSound(soundUri);

        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX); //MAX
        builder.setContentTitle(this.context.getString(R.string.new_order));
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setLights(Color.BLUE, 1500, 1000);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // The first value is a delay and the rest alternate on and off: wait 1 s, vibrate 1 s,
        // pause 1 s, vibrate 1 s, pause 1 s.
        long[] vibratePattern = { 1000, 1000, 1000, 1000, 1000 };
        builder.setVibrate(vibratePattern);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it on for a short time after the release that follows at once.
        acquireWakeLock(context);
        releaseWakeLock();
        Logger.log("TAG","Show PUSH " + 10);
        // A fixed id of 10 means each new order replaces the previous notification instead of
        // adding another.
        int notificationId = 10;
        notificationManager.notify(notificationId, builder.build());
        App.getInstance().getSoundPlayer();
    }

    /**
     * Shows the new order notification
     */
    public void notifyNewOrder() {
        showNewOrderNotification();
    }


    /**
     * Releases any lock still held before making a new full wake lock, so at most one is held at a
     * time.
     */
    public void acquireWakeLock(Context context) {
        if (wakeLock != null)
            wakeLock.release();

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    /**
     * Does nothing when no lock is held, and always clears the field.
     */
    public void releaseWakeLock() {
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = null;
    }
}
