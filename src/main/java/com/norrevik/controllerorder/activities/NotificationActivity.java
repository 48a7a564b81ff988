/*
 * Trampoline activity that forwards to the order list and finishes at once.
 */
package com.norrevik.controllerorder.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the new-order notification. It brings the order list up, reusing a running
 * MainActivity (and closing what is above it), and closes itself.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity's onNewIntent
        // instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
