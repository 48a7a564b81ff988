/*
 * Thin wrapper that routes every read to the SharedPreferences chosen in the constructor and every
 * write through an editor committed with apply.
 */
package com.norrevik.controllerorder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. The one-argument constructor opens the app's default file (the same
 * file PreferenceManager.getDefaultSharedPreferences uses); the two-argument one opens a named
 * file. put and set store the same way; every write is applied at once to the in-memory copy.
 */
public class PrefsHelper {

    /**
     * Set once in a constructor; every method reads and writes through it.
     */
    private SharedPreferences preferences;

    public PrefsHelper(Context context) {
        this(context, context.getPackageName() + "_preferences");
    }

    public PrefsHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * The stored text, or the default number as text when the key is missing.
     */
    public String getString(String key, int defValue) {
        // e.g. a missing key with defValue 5 returns "5"; a key stored as an int throws
        // ClassCastException, as SharedPreferences does not convert types.
        return preferences.getString(key, String.valueOf(defValue));
    }

    public void setString(String key, String value) {
        // apply updates memory now and writes to disk in the background without reporting failure.
        preferences.edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    public void put(String key, String value) {
        setString(key, value);
    }

    public void put(String key, int value) {
        // Stores an int, so the value must be read back with getInt, not getString.
        setInt(key, value);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putInt(String key, int value) {
        setInt(key, value);
    }

    public long getLong(String key, long defValue) {
        // Reading a key stored with another type throws ClassCastException rather than returning
        // defValue.
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
