/*
 * Keeps a reference to the BaseActivity given at construction, alongside a shared empty-text
 * constant, and offers no methods.
 */
package com.norrevik.controllerorder.business;

import com.norrevik.controllerorder.activities.BaseActivity;

public class ActivityHolder {
    public static String EMPTY_TEXT = "";
    private BaseActivity activity;

    public ActivityHolder(BaseActivity activity) {
        this.activity = activity;
    }

}
