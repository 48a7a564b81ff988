/*
 * Caches Retrofit instances by base URL: each getter reads the current setting, and getRetrofit
 * returns the instance for that URL, building and storing it on first use.
 */
package com.norrevik.controllerorder.network;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit instances for the order server, the upload server and the log server. Their base URL
 * is the setting KEY_API_BASE_URL, by default R.string.api_base_url; one instance is kept per base
 * URL, so a changed setting takes effect at the next call.
 */
public class RetrofitClient {

    /**
     * Entries are never removed, so every base URL ever used keeps its instance.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static Retrofit getFoodbookRetrofit() {
        return getRetrofit(getBaseUrl());
    }

    public static Retrofit getUploadRetrofit() {
        return getRetrofit(getBaseUrl());
    }

    public static Retrofit getKafkaRetrofit() {
        return getRetrofit(getBaseUrl());
    }

    private static String getBaseUrl() {
        App app = App.getInstance();
        // The stored setting wins; the resource string is only the fallback when the key was never
        // written.
        return app.getPrefs().getString("KEY_API_BASE_URL", app.getString(R.string.api_base_url));
    }

    /**
     * synchronized so callers on different threads cannot race on the HashMap; Retrofit.Builder
     * throws when the URL is invalid or its path lacks a trailing slash.
     */
    private static synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
