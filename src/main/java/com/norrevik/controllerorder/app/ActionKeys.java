/*
 * Shared constant values: a manager name, a default state, two mode numbers, an http prefix, and
 * action name strings, one of which DataControlBusiness passes to AppUtils.broadcastWithObject.
 * The fields are public static and not final.
 */
package com.norrevik.controllerorder.app;

public class ActionKeys {
    public static String APP_MANAGER_NAME = "appmanager";
    public static int DEFAULT_STATE = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static CharSequence HTTP_PREFIX = "http";
    public static String CHANGE_ORDER_ACTION = "ACTION_CHANGE_ORDER";
    public static String LOGOUT_ACTION = "ACTION_LOGOUT";
    public static String REFRESH_FOODBOOK_ACTION = "ACTION_REFRESH_FOODBOOK";
    public static String LOAD_VIDEO_DUAL_SCREEN_ACTION = "ACTION_LOAD_VIDEO_DUAL_SCREEN";
    public static String LOAD_DATA_SUCC_ACTION = "ACTION_LOAD_DATA_SUCC";
}
