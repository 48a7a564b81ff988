package com.norrevik.controllerorder.app;

// Tracking hooks; all of them are currently no-ops.
public class AppActions {
    /**
     * The int argument is ignored by all of these.
     */
    public static void open(int count){
    }

    public static void close(int count){
    }

    public static void sync(int count) {
    }

    public static void reset() {
    }
}
