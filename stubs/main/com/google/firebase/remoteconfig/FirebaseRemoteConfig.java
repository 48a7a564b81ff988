package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig, which is not served here. There is
 * no config server on this machine and the app reads no config value, so a fetch completes
 * successfully at once with an empty set of values held in memory; the fetch cache expiration and
 * the fetched/activated states behave as in the real library.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;
    private boolean fetchedPending;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current;
        synchronized (this) {
            current = settings;
        }
        return () -> current;
    }

    /**
     * A fetch made less than cacheExpirationSeconds ago is reused; otherwise a new set is fetched
     * and waits for activateFetched.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= cacheExpirationSeconds * 1000L) {
            lastFetchMillis = now;
            fetchedPending = true;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Makes the last fetched set active; false when there is no fetched set not yet activated.
     */
    public synchronized boolean activateFetched() {
        if (!fetchedPending) {
            return false;
        }
        fetchedPending = false;
        return true;
    }
}
