/*
 * Provides the shared setup for the fragments built on it. On attach it keeps the hosting activity
 * and takes the preferences helper, image loader and session from the application object. It also
 * creates a main-thread handler and applies the locale. onCreateView then inflates whatever layout
 * a subclass returns from getLayoutId.
 */
package com.norrevik.controllerorder.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.BaseActivity;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.AppSession;
import com.norrevik.controllerorder.business.ImageLoader;
import com.norrevik.controllerorder.util.PrefsHelper;

public class BaseFragment extends Fragment {
    protected ImageLoader imageLoader;
    protected AppSession appSession;
    protected PrefsHelper settings;
    protected BaseActivity activity;
    protected final String tag = getClass().getSimpleName();
    public int page = 1;
    protected Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params declared on its root are not
        // resolved against a container.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a BaseActivity; any other activity throws
        // ClassCastException here.
        this.activity = (BaseActivity) activity;

        settings = App.getInstance().getPrefs();

        App application = (App) this.activity.getApplication();
        imageLoader = application.getImageLoader();
        appSession = application.getAppSession();

        handler = new Handler();
        App.getInstance().applyLocale();
    }

    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
