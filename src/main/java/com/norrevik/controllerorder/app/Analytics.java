/*
 * Analytics entry points whose bodies are empty, so every call here returns at once.
 */
package com.norrevik.controllerorder.app;

import android.content.Context;

public class Analytics {

    public static void init() {

    }

    public static void initWithContext(Context ctx) {

    }

    public static void logEvent(String action, String eventName,String screenName, long time){

    }

}
