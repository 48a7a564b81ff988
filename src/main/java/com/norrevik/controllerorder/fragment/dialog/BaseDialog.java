/*
 * Base for the app's dialog fragments: on attach it applies the app locale and keeps the host as a
 * BaseActivity together with the shared preferences. Every dialog created through onCreateDialog
 * gets a window with no title, full size, a dark translucent or transparent backdrop and the
 * dialog animation.
 */
package com.norrevik.controllerorder.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.BaseActivity;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.ImageLoader;
import com.norrevik.controllerorder.util.PrefsHelper;

public class BaseDialog extends DialogFragment {
    protected static final String TAG = BaseDialog.class.getName();
    protected BaseActivity activity;
    protected PrefsHelper settings;
    protected boolean dismissing = false;
    protected boolean fullScreen = false;
    protected ImageLoader imageLoader = App.getInstance().getImageLoader();
    int dialogStyle = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        App.getInstance().applyLocale();
        // The host has to be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        settings = App.getInstance().getPrefs();
    }

    protected void setupDialogWindow(Dialog dlg) {
        // set fullscreen
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // set translucent background
        if (!App.getInstance().isTablet()) {
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_dark)));
        } else {
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // enable animation
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setupDialogWindow(dialog);
        return dialog;
    }

}
