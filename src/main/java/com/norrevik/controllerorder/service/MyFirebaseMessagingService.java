/*
 * Receives push messages, parses the JSON string under the data key message into a PushMessage,
 * and refetches remote configuration for type 1. Every message that parses, whatever its type,
 * then triggers an app manager refresh and an analytics event carrying its title.
 */
package com.norrevik.controllerorder.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.norrevik.controllerorder.app.Analytics;
import com.norrevik.controllerorder.app.ScreenKeys;
import com.norrevik.controllerorder.business.NewOrderNotifier;
import com.norrevik.controllerorder.business.RemoteConfigManager;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.PrefsHelper;
import com.norrevik.controllerorder.model.PushMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any failure is caught and only printed, and the steps after it are skipped; a missing
        // message key gives a null item whose first use throws.
        try {
            Logger.debug("MyFirebaseMsgService", "Notification Message Body: " + remoteMessage.getData());
            String message = remoteMessage.getData().get("message");
            handlePushMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handlePushMessage(String message) {
        PushMessage pushItem = new Gson().fromJson(message, PushMessage.class);
        Logger.info("MyFirebaseMsgService", "PUSH ITEM  " + pushItem);
        if (pushItem.getPushType() == 100) {
            PrefsHelper prefs = new PrefsHelper(this);
        } else if (pushItem.getPushType() == 5) {
            // nothing to do for this type
        } else if (pushItem.getPushType() == 1) {
            RemoteConfigManager.fetchRemoteConfig();
        }
        // Runs for every push type, including types that match no branch above.
        AppUtils.sendAppManagerRefresh(this);
        NewOrderNotifier notifier = new NewOrderNotifier(this);
        Analytics.logEvent(ScreenKeys.NOTIFICATION, ScreenKeys.NOTIFICATION_PUSH, pushItem.getTitle(), 0L);
    }
}
