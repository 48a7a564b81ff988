package com.facebook.stetho;

import android.content.Context;

/**
 * Stand-in for Stetho, which is not served here: Stetho is a debug bridge to Chrome DevTools,
 * which has nothing to connect to on this host, so initialising it does nothing.
 */
public class Stetho {

    /**
     * Empty here; Stetho itself enables its default inspector and dumper modules.
     */
    public static void initializeWithDefaults(Context context) {
    }
}
