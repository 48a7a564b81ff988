/*
 * Formats the current time as local wall-clock text for log lines.
 */
package com.norrevik.controllerorder.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    /**
     * The current time in the default time zone, e.g. "2024-05-01 14:05:09".
     */
    public static String formatNow() {
        // A fresh SimpleDateFormat per call, since instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
