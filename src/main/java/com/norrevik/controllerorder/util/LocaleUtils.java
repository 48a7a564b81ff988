/*
 * Chooses the app's display locale from the device's own language setting.
 */
package com.norrevik.controllerorder.util;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The app speaks Vietnamese and English: a device set to Vietnamese gets vi-VN, any other device
 * gets English. The device's own setting is read, not the JVM default that App.applyLocale
 * overwrites.
 */
public class LocaleUtils {

    public static Locale getAppLocale() {
        Locale system = Resources.getSystem().getConfiguration().locale;
        // e.g. a device on vi_VN or plain vi gets vi_VN; fr_FR or a null locale gets English.
        if (system != null && "vi".equals(system.getLanguage()))
            return new Locale("vi", "VN");
        return Locale.ENGLISH;
    }
}
