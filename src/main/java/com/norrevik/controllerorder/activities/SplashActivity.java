/*
 * Shows a full-screen splash background chosen by device type, then opens MainActivity after 1.5
 * seconds and closes itself. onCreate also starts the socket service, logs the start hour as an
 * analytics event, resets app actions, schedules a repeating alarm, stores the screen diagonal,
 * height and width in prefs, and fetches remote config. The delayed hop runs through the single
 * startMainRunnable posted on one Handler, which onDestroy cancels. Just before MainActivity
 * opens, the remote video service starts if overlays are allowed or the API level is below 23.
 */
package com.norrevik.controllerorder.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.app.AppActions;
import com.norrevik.controllerorder.app.Analytics;
import com.norrevik.controllerorder.app.ScreenKeys;
import com.norrevik.controllerorder.business.AlarmScheduler;
import com.norrevik.controllerorder.business.RemoteConfigManager;
import com.norrevik.controllerorder.dualscreen.RemoteVideoService;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.Logger;

import java.util.Date;

public class SplashActivity extends BaseActivity {

    private Handler handler;
    private RelativeLayout rootLayout;

    private void setupViews() {
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations makes the splash disappear with no exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocketService.start();
        setContentView(R.layout.activity_splash);
        rootLayout = findViewById(R.id.relativeLayout);
        if (App.getInstance().isTablet()) {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.splash));
        }else {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.splash_phone));

        }
        handler = new Handler();
        // Drops any earlier post of the same runnable before queuing it, so it is queued only
        // once.
        handler.removeCallbacks(startMainRunnable);
        // 1500 ms delay, after which openMainActivity runs on the main thread.
        handler.postDelayed(startMainRunnable, 1500L);
        setupViews();
        DisplayMetrics displayMetrics=new DisplayMetrics();
        // Local hour of day with an "h" suffix; at 14:05 this gives "14h".
        String time =  (new Date().getHours())+"h";

        Analytics.logEvent(ScreenKeys.TIME_START_APP,time,"",0L);
        AppActions.reset();
        AlarmScheduler scheduler = new AlarmScheduler(this);
        scheduler.scheduleRepeatingAlarm();

        // Fills the DisplayMetrics created above; it is empty until this call.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels divided by dpi give inches per side; e.g. 1080x1920 at 480 dpi each way gives
        // sqrt(2.25² + 4²) ≈ 4.59.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // screen diagonal in inches
        double diagonal = Math.sqrt(Math.pow(width / displayMetrics.xdpi, 2.0) + Math.pow(height / displayMetrics.ydpi, 2.0));

        // The diagonal is stored as text through string concatenation, while height and width are
        // stored as ints.
        App.getInstance().getPrefs().put("KEY_INCHE",diagonal+"");
        App.getInstance().getPrefs().put("KEYHIEGHT",height);
        App.getInstance().getPrefs().put("KEYWIDTH",width);

        RemoteConfigManager.fetchRemoteConfig();

    }

    /**
     * One shared instance, so the same object that is posted can later be removed in onDestroy.
     */
    private Runnable startMainRunnable = () -> openMainActivity();

    private void openMainActivity() {
        startRemoteVideoService();
        Logger.log("SplashActivity","Start Main");
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared rather than
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Goes through the overridden finish, so the splash leaves without an animation.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends opens nothing.
        handler.removeCallbacks(startMainRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also turns off the enter animation when the splash comes back to the front.
        overridePendingTransition(0, 0);
    }

    /**
     * On API 23 and above without overlay permission, nothing starts and only the log lines are
     * written.
     */
    public void startRemoteVideoService() {
        Logger.log(TAG, "Run service");
        // Settings.canDrawOverlays exists only from API 23. Below that no permission is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.log(TAG, "Check service");
            if (Settings.canDrawOverlays(this)) {
                Logger.log(TAG, "Start service");
                RemoteVideoService.start(this);
            }
        } else {
            RemoteVideoService.start(this);
        }
    }

}
