package com.norrevik.controllerorder.app;

// Tracking hooks; all of them are currently no-ops.
public class AppActions {
    /**
     * The int argument is ignored by all of these.
     */
    public static void open(int t){
    }

    public static void close(int t){
    }

    public static void sync(int t) {
    }

    public static void reset() {
    }
}
