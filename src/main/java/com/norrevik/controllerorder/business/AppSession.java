/*
 * Holds one shared typeface, fixed at construction, for screens that draw item names.
 */
package com.norrevik.controllerorder.business;

import android.content.Context;
import android.graphics.Typeface;

/**
 * App-wide look shared by the list rows and the second screen: the typeface of item names.
 */
public class AppSession {

    /**
     * Final and set once, so every caller of getTypeface gets the same instance.
     */
    private final Typeface typeface;

    /**
     * The app ships no font files, so the item names use the system bold face.
     */
    public AppSession(Context context) {
        typeface = Typeface.DEFAULT_BOLD;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
