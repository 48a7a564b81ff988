/*
 * Application subclass that builds and holds the process-wide shared objects. onCreate stores the
 * instance before calling initComponents, and that order matters: DataControlBusiness reads prefs
 * through App.getInstance(), and the menu cache is built from it. initComponents creates prefs
 * first, then runs initData for POS info, price formatting and locale, then builds the image
 * loader, session, key log, announcer, order manager, sound player and menu cache. Getters hand
 * these shared objects out, except getApiService, which builds a new service on every call.
 */
package com.norrevik.controllerorder.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.BaseActivity;
import com.norrevik.controllerorder.business.AppSession;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.business.ImageLoader;
import com.norrevik.controllerorder.business.KeyLogBusiness;
import com.norrevik.controllerorder.business.MenuCache;
import com.norrevik.controllerorder.business.SoundPlayer;
import com.norrevik.controllerorder.business.VoiceAnnouncer;
import com.norrevik.controllerorder.model.PosInfo;
import com.norrevik.controllerorder.network.ApiService;
import com.norrevik.controllerorder.network.RetrofitClient;
import com.norrevik.controllerorder.util.LocaleUtils;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.PrefsHelper;
import com.norrevik.controllerorder.util.PriceFormatter;

import java.util.Locale;

public class App extends MultiDexApplication {
    private static boolean debugMode;
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static App instance;

    private VoiceAnnouncer voiceAnnouncer;
    private Gson gson;
    private DataControlBusiness orderManager;
    private KeyLogBusiness keyLogBusiness;
    private ImageLoader imageLoader;
    private AppSession appSession;
    private SoundPlayer soundPlayer;
    private MenuCache menuCache;

    private PosInfo  posInfo;
    private LocalBroadcastManager localBroadcastManager;
    private PrefsHelper prefs;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * application.
     */
    private Handler handler = new Handler();

    public App() {
    }

    public static void setDebugMode(boolean debugMode) {
        App.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return BaseActivity.isActivityVisible();
    }

    private static void onSoundsLoaded() {
    }

    private void initComponents() {
        gson = new Gson();
        // This must run before initAll and before DataControlBusiness is built, because both read
        // prefs.
        prefs = new PrefsHelper(this);
        Analytics.initWithContext(this);
        initAll();
        imageLoader = new ImageLoader(this);
        appSession = new AppSession(this);
        keyLogBusiness = new KeyLogBusiness();

        voiceAnnouncer = new VoiceAnnouncer();
        orderManager = new DataControlBusiness(this);
        soundPlayer = SoundPlayer.getInstance();

        // A failure while loading sounds is printed and ignored, so the rest of start-up still
        // runs; the loaded callback does nothing.
        try {
            soundPlayer.load(this, ()->onSoundsLoaded());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // App.getInstance() is this same object here, because onCreate set it before calling
        // initComponents.
        menuCache = new MenuCache(App.getInstance());

    }

    public VoiceAnnouncer getVoiceAnnouncer() {
        return voiceAnnouncer;
    }

    public Gson getGson() {
        return gson;
    }

    public DataControlBusiness getOrderManager() {
        return orderManager;
    }

    public ApiService getApiService() {
        // Creates a new service proxy from RetrofitClient's Retrofit on every call instead of
        // caching one.
        return RetrofitClient.getFoodbookRetrofit().create(ApiService.class);
    }

    public KeyLogBusiness getKeyLogBusiness() {
        return keyLogBusiness;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public AppSession getAppSession() {
        return appSession;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Starts from the is_tablet resource. A non-tablet stays false, and a tablet reports false
     * when the KEYUI_PHONE pref is true, so the pref can force the phone layout but never the
     * tablet layout.
     */
    public boolean isTablet() {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        if (!isTablet)
            return isTablet;

        boolean uiPhone = prefs.getBoolean("KEYUI_PHONE", false);
        if (uiPhone) {
            Logger.debug("AppControlApplication", "UI PHONE " + uiPhone);
            isTablet = false;
        }

        return isTablet;
    }

    public void sendLocalBroadcast(Intent intent) {
        // localBroadcastManager is assigned in onCreate, so a call made before that fails with a
        // NullPointerException.
        localBroadcastManager.sendBroadcast(intent);
    }

    public void applyLocale() {
        // Sets the JVM default locale and the application resources' configuration to the same
        // LocaleUtils locale.
        Locale appLocale = LocaleUtils.getAppLocale();
        Locale.setDefault(appLocale);
        Configuration config = new Configuration();

        config.locale = appLocale;

        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void initAll() {
        initData();
    }


    public void initData() {
        posInfo = PosInfo.loadPosInfo(this);
        PriceFormatter.init();
        applyLocale();
    }

    public PrefsHelper getPrefs() {
        return prefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager and the instance are set before initComponents, because components
        // built there reach back through App.getInstance().
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        MultiDex.install(this);
        instance = this;

        Logger.debug("APP", "ON APP");
        initComponents();
        Logger.info("APP", "ON APP Width/height ");

        // Stetho is initialised last, after all components exist.
        Stetho.initializeWithDefaults(this);
    }

}
