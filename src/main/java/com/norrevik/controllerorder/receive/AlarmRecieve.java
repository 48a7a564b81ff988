/*
 * Reacts to a broadcast by logging an analytics check, bringing the app forward when no activity
 * is visible, and starting SocketService when the time stored under KEY_GET_DATA is over 100
 * seconds old. It then broadcasts an update request when the updateappmanager marker file exists
 * on external storage.
 */
package com.norrevik.controllerorder.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.Analytics;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.DateFormats;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.service.SocketService;

import java.io.File;

public class AlarmRecieve extends BroadcastReceiver {

    /**
     * Checks only whether the marker file exists in the app manager folder under external storage;
     * its content is never read.
     */
    public static boolean hasUpdateFile(){
        String UPDATE_PATH = Environment.getExternalStorageDirectory() + "/app/" + ActionKeys.APP_MANAGER_NAME + "/";
        File updateFile = new File(UPDATE_PATH, "updateappmanager");
        return updateFile.exists();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("AlarmRecieve", "Alarm onReceive");
        String deviceId = AppUtils.buildDeviceKey(context);
        Analytics.logEvent("SYN_SERVICE", "CHECK", deviceId, 0L);
        // Defaults to 0 when nothing is stored, so a first run always passes the age check below.
        long lastTime = App.getInstance().getPrefs().getLong("KEY_GET_DATA", 0);
        long now = System.currentTimeMillis();
        if (!App.isActivityVisible()) {
            AppUtils.launchApp(context, AppUtils.getPackageName(context));
        }
        // Example: lastTime 1,000,000 and now 1,150,000 gives 150,000 ms, which is over the
        // 100,000 ms limit, so the service is started.
        if ((now - lastTime) > 100000) {
            Logger.debug("AlarmRecieve", "Auto syn");
            SocketService.start();
        }
        String UPDATE_PATH = Environment.getExternalStorageDirectory() + "/app/" + ActionKeys.APP_MANAGER_NAME + "/";
        File updateFile = new File(UPDATE_PATH, "updateappmanager");
        String message = "Alarm " + DateFormats.formatNow() + "Check update " + updateFile.getPath() + " / ";
        if (hasUpdateFile()) {
            AppUtils.sendUpdateAppBroadcast();
        }
        Analytics.init();
    }
}
