/*
 * Shared activity base: subclasses call super.onCreate first so the AvatarChanger exists, then
 * place their screen with showFragment. Results of activities started from here flow through
 * onActivityResult to the changer and then to every attached fragment. The static visibility flag
 * follows onResume and onPause across all subclasses.
 */
package com.norrevik.controllerorder.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norrevik.controllerorder.business.AvatarChanger;

/**
 * Base for the app's activities. It shows fragments in a container, owns the AvatarChanger its
 * fragments pick images with, hands activity results to that changer and to the attached
 * fragments, and records whether one of the app's activities is in the foreground.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Static, so one flag serves every subclass; moving between screens pauses the old one (false)
     * before the new one resumes (true), so it ends true while any screen is showing.
     */
    private static boolean activityVisible;

    /**
     * getClass gives the runtime subclass, so in CateActivity this is "CateActivity".
     */
    protected String TAG = getClass().getSimpleName();
    private AvatarChanger avatarChanger;

    /**
     * True from an activity's onResume until its onPause; App.isActivityVisible reads it.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created per activity instance; getAvatarChanger returns null until this has run.
        avatarChanger = new AvatarChanger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    public AvatarChanger getAvatarChanger() {
        return avatarChanger;
    }

    /**
     * Replaces whatever containerId holds with fragment. State loss is allowed, so a call after
     * onSaveInstanceState does not throw.
     */
    public void showFragment(Fragment fragment, int containerId, boolean addToBackStack, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // replace removes every fragment already added to containerId before adding this one.
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // The commit is queued and runs later on the main thread, not before this method returns.
        ft.commitAllowingStateLoss();
    }

    /**
     * Image picks and crops are started on this activity, so their results arrive here: the
     * AvatarChanger gets them first, then every attached fragment (the settings tabs pass them on
     * to their pages).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        avatarChanger.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
