/*
 * Static helpers used across the app: broadcasts that tell the order list, the second screen and
 * the app manager to act, device and build identifiers, app launching and keyboard hiding, an
 * append-only error log, and text helpers for status labels and accent stripping. Broadcasts sent
 * with context.sendBroadcast leave the app and reach any registered receiver, while the
 * LocalBroadcastManager ones stay inside the process. Helpers that take no Context reach the
 * application through App.getInstance, so the App object must already exist.
 */
package com.norrevik.controllerorder.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.Normalizer;

public class AppUtils {

    /**
     * Asks the app manager (the companion app that keeps this one updated) to install the update
     * it has placed in its folder.
     */
    public static final String UPDATE_APP_ACTION = "ACTION_UPDATE_APP";

    /**
     * Relative to getFilesDir, so it lives in app-private storage and goes when the app data is
     * cleared.
     */
    private static final String ERROR_LOG_FILE = "error_log.txt";

    /**
     * Tells the order list to reload. OrderFragment registers its receiver on the activity, so
     * this is a global broadcast carrying "value" = "loaddata".
     */
    public static void sendLoadDataBroadcast(Context context) {
        Intent intent = new Intent(ActionKeys.LOAD_DATA_SUCC_ACTION);
        intent.putExtra("value", "loaddata");
        context.sendBroadcast(intent);
    }

    /**
     * Local broadcast of action with "value" and a Serializable under "KEY_OBJECT", the way the
     * second screen's receiver reads it (e.g. "LOAD_DATA" with a ScreenData).
     */
    public static void broadcastWithObject(String action, String value, Serializable object) {
        Intent intent = new Intent(action);
        intent.putExtra("value", value);
        intent.putExtra("KEY_OBJECT", object);
        // The application context is used, so this works from any component without a Context
        // argument.
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * Local broadcast of action with only "value", e.g. "STOP_SERVICE" for the second screen.
     */
    public static void sendBroadcastWithValue(Context context, String action, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Global refresh broadcast after a push message; it carries the package name under "value" so
     * a listener outside the app can tell which app asks.
     */
    public static void sendAppManagerRefresh(Context context) {
        Intent intent = new Intent(ActionKeys.REFRESH_FOODBOOK_ACTION);
        intent.putExtra("value", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Global broadcast to the app manager, sent when its update file exists; it carries this
     * app's package name under "value".
     */
    public static void sendUpdateAppBroadcast() {
        App app = App.getInstance();
        Intent intent = new Intent(UPDATE_APP_ACTION);
        intent.putExtra("value", app.getPackageName());
        // Sent from the application context, so a caller needs no activity.
        app.sendBroadcast(intent);
    }

    /**
     * The device's Settings.Secure.ANDROID_ID, or "" when the device has none.
     */
    public static String buildDeviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure may return null, which is turned into "" so callers can concatenate
        // without a check.
        return androidId == null ? "" : androidId;
    }

    /**
     * versionName from the manifest, or "" when it is missing.
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "debug" for a debuggable build, else "release".
     */
    public static String getBuildType() {
        // FLAG_DEBUGGABLE is a bit in ApplicationInfo.flags, so it is tested with a mask rather
        // than equality.
        boolean debuggable = (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? "debug" : "release";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Starts the package's launcher activity in a new task; does nothing when the package has
     * none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for an uninstalled package or one with no
        // launcher activity.
        if (intent == null)
            return;
        // NEW_TASK is required when context is not an activity, e.g. a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view has no window token to hide from, so the call is skipped.
        if (imm == null || view == null)
            return;
        // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Appends one timestamped line to error_log.txt in the app's files folder. A write failure is
     * only printed.
     */
    public static synchronized void writeErrorLog(String text) {
        // synchronized on the class so concurrent writers in this process append whole lines one
        // after another.
        File file = new File(App.getInstance().getFilesDir(), ERROR_LOG_FILE);
        // The true argument opens in append mode, and try-with-resources closes the file even when
        // write throws.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(DateFormats.formatNow() + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Label of an order status: PENDING is being prepared, COMPLETE is done, FINISHORDER is
     * handed over; any other status is shown as it is. upperCase gives the label in capitals.
     */
    public static String getStatusText(Context context, String status, boolean upperCase) {
        String text;
        if ("PENDING".equals(status)) {
            text = context.getString(R.string.dang_xu_ly);
        } else if ("COMPLETE".equals(status)) {
            text = context.getString(R.string.btn_xong);
        } else if ("FINISHORDER".equals(status)) {
            text = "Finished";
        } else {
            // Unknown statuses pass through unchanged and null becomes "", e.g. "READY" with
            // upperCase gives "READY", and "FINISHORDER" with upperCase gives "FINISHED".
            text = status == null ? "" : status;
        }
        // toUpperCase() follows the JVM default locale.
        return upperCase ? text.toUpperCase() : text;
    }

    /**
     * Strips Vietnamese accents, e.g. "Đồ uống" gives "Do uong": NFD splits off the combining
     * marks, which are dropped, and đ/Đ, which do not decompose, become d/D.
     */
    public static String removeVietnameseDiacritics(String text) {
        if (text == null)
            return "";
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // \p{M} matches every combining mark, so tone and vowel marks both go; e.g. "Phở" becomes
        // "Pho".
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
