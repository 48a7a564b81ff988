/*
 * Screen and event name constants: app start time, the home, order and pay screens, a POS view,
 * notification push and click events, and orders split into COD and non-COD. All fields are public
 * static and not final.
 */
package com.norrevik.controllerorder.app;

public class ScreenKeys {
    public static String TIME_START_APP = "TIME_START_APP";
    public static String SCREEN_HOME = "SCREEN_HOME";
    public static String SCREEN_ORDER = "SCREEN_ORDER";
    public static String SCREEN_PAY = "SCREEN_PAY";
    public static String POSVIEW = "POSVIEW";
    public static String NOTIFICATION = "NOTIFICATION";
    public static String NOTIFICATION_PUSH = "NOTIFICATION_PUSH";
    public static String NOTIFICATION_CLICK = "NOTIFICATION_CLICK";
    public static String ORDER = "ORDER";
    public static String ORDER_COD = "ORDER_COD";
    public static String ORDER_NON_COD = "ORDER_NON_COD";
}
