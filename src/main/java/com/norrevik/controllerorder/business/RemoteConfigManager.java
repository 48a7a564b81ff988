/*
 * Fetches Firebase Remote Config values and activates them when the fetch succeeds; the public key
 * strings name the config parameters. The fetch is asynchronous, and onFetchComplete runs when it
 * finishes.
 */
package com.norrevik.controllerorder.business;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.norrevik.controllerorder.util.Logger;

public class RemoteConfigManager {
	public static String versionKey = "order_ctr_android_version";
	public static String messageUpdateKey = "order_ctr_message_update";
	public static String androidLinkUpdateKey = "order_ctr_android_link_update";
	public static String phoneSupportKey = "order_ctr_phone_support";

	public static String stethoKey = "android_stetho";

	private static final String TAG = RemoteConfigManager.class.getName();



	public static void fetchRemoteConfig() {

		final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false)
				.build();

		mFirebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);


		// Cache expiry is 0 s in developer mode and 300 s otherwise; developer mode was just
		// switched off, so cached values are reused for up to five minutes.
		mFirebaseRemoteConfig.fetch(mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0L : 300L).addOnCompleteListener(task -> onFetchComplete(mFirebaseRemoteConfig, task));



	}

	/**
	 * A failed fetch is only logged and leaves the active values as they were.
	 */
	private static void onFetchComplete(final FirebaseRemoteConfig mFirebaseRemoteConfig, Task<Void> task) {
		if (task.isSuccessful()) {
			Logger.log(TAG, "remote config is fetched.");
			// Makes the fetched values the ones returned to later reads.
			mFirebaseRemoteConfig.activateFetched();
		} else {
			Logger.log(TAG, "Fetch Failed");
		}

	}
}
