/*
 * Hosts a WebViewFragment built from the intent's "KEY_DATA" string extra in R.id.content, and
 * locks tablets to sensor-driven landscape.
 */
package com.norrevik.controllerorder.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.fragment.WebViewFragment;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (App.getInstance().isTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_no_homebar);
        // If the extra is absent, getStringExtra returns null and that null reaches newInstance.
        showFragment(WebViewFragment.newInstance(
                getIntent().getStringExtra("KEY_DATA")
                ), R.id.content, false, false);
    }
}
