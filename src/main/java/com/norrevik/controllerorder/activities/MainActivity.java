/*
 * Order screen: sets the single-container layout and fills R.id.content with the order fragment.
 */
package com.norrevik.controllerorder.activities;

import android.os.Bundle;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.fragment.OrderFragment;

/**
 * The order list: hosts OrderFragment, which shows the queued orders.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_no_homebar);
        // Not on the back stack, so Back leaves the activity instead of emptying the container.
        showFragment(OrderFragment.newInstance(), R.id.content, false, false);
    }
}
