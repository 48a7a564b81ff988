/*
 * Settings screen that lays out a single container and fills it with the tab fragment.
 */
package com.norrevik.controllerorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.orderdisplay.SettingTabsFragment;

/**
 * The settings screen: hosts SettingTabsFragment. Activity results reach the AvatarChanger and
 * the tabs through BaseActivity.
 */
public class CateActivity extends BaseActivity {

    /**
     * Launches the screen from the given activity with a plain explicit intent.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies R.id.content, so it must be set before the fragment is shown there.
        setContentView(R.layout.activity_fragment_no_homebar);
        showFragment(SettingTabsFragment.newInstance(), R.id.content, false, false);
    }
}
