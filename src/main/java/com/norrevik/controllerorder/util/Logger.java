/*
 * Static logging helpers that map debug, info, log and error onto Log.d, Log.i, Log.v and Log.e
 * with the caller's tag.
 */
package com.norrevik.controllerorder.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null" rather than making Log
 * throw.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * log is the verbose level, not a general entry point.
     */
    public static void log(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
