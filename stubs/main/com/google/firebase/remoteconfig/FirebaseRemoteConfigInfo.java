package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo, which is not served here: the
 * settings the config instance currently uses.
 */
public interface FirebaseRemoteConfigInfo {

    /**
     * Only the settings here; the library's info also gives the last fetch time and status.
     */
    FirebaseRemoteConfigSettings getConfigSettings();
}
