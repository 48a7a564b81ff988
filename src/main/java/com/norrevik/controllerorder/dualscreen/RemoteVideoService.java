/*
 * Runs as a foreground service that puts a RemoteVideoPresentation on each presentation display.
 * Each start command cancels the presentations shown before and builds new ones sized to each
 * display. It then asks SocketService for the current data, so the new boards fill at once, and
 * onDestroy cancels whatever is still shown.
 */
package com.norrevik.controllerorder.dualscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.SplashActivity;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoService extends Service {

    RemoteVideoPresentation presentation;
    /**
     * Holds the presentations shown by the latest start, so that the next start and onDestroy can
     * cancel them.
     */
    private final List<RemoteVideoPresentation> presentations = new ArrayList<>();
    private DisplayManager displayManager;

    private void showForegroundNotification() {
        Intent notifyIntent = new Intent(this, SplashActivity.class);
        // The request code comes from the current time cut to an int, and tapping the notification
        // opens SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = AppUtils.getPackageName(this) + "dual screen";
        Notification notification;
        NotificationCompat.Builder builder;
        // Notification channels exist only from Android O; on earlier versions the builder does
        // not use the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "dual screen";
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this, channelId);
        }
        notification = builder.setOngoing(true).setSmallIcon(R.drawable.icon_service_dual).setContentTitle(getString(R.string.pos_running_2)).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_SERVICE).setContentIntent(pendingIntent).build();
        // Notification id 3 names this service's notification; each start command calls
        // startForeground again with the same id, replacing it.
        this.startForeground(3, notification);

    }


    public static void start(Context context) {
        Intent intent = new Intent(context, RemoteVideoService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, RemoteVideoService.class);
        context.stopService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands back a plain Binder with no methods of its own, so bound clients get no
        // access to the presentations.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Stopping the service takes every board off the displays before the service goes away.
        for (RemoteVideoPresentation shown : presentations) {
            shown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        Logger.log("RemoteVideoService", "Start service");
        // Show a presentation on every presentation display
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        String desc = "";
        // The presentations of an earlier start give way to this start's.
        for (RemoteVideoPresentation shown : presentations) {
            shown.cancel();
        }
        presentations.clear();
        // With no presentation display the loop is skipped, so the old boards are still cancelled
        // and no data request is sent.
        for (Display display : displays) {
            // Each presentation is sized to the pixel size getMetrics reports for its display,
            // e.g. 1280 by 800.
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            desc += display.getName() + " - " + display.getDisplayId() + " : " + width + " * " + height + " \n";
            // The field keeps the presentation for the last display in the loop; onDestroy cancels
            // every one shown.
            presentation = new RemoteVideoPresentation(this, display, width, height);
            presentations.add(presentation);
            // From API 30 the presentation's own window context fixes its type and takes no other.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                presentation.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            presentation.show();
        }
        // The new presentations get the current orders and settings at once, from one request.
        if (displays.length > 0) SocketService.requestCustomerConfirm();
        // With START_NOT_STICKY, if the system kills the process, the service is not recreated
        // until start is called again.
        return Service.START_NOT_STICKY;
    }
}
