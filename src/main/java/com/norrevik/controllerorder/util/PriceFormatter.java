/*
 * Formats prices through one shared DecimalFormat that format() builds on first use. The US
 * symbols keep the comma as the group separator and the dot as the decimal point, whatever the
 * device locale.
 */
package com.norrevik.controllerorder.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting for prices and quantities: grouped thousands, at most two decimals and no
 * trailing zeros, e.g. 2.0 gives "2", 1.5 gives "1.5" and 12000 gives "12,000".
 */
public class PriceFormatter {

    private static DecimalFormat formatter;

    public static void init() {
        formatter = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Synchronized because the shared DecimalFormat is not thread-safe, and the lazy init on first
     * use must not race either.
     */
    public static synchronized String format(double value) {
        if (formatter == null)
            init();
        return formatter.format(value);
    }
}
