/*
 * Base class for holders that are not RecyclerView holders. The constructor takes the context, its
 * Resources, and the App's image loader and app session, while the row view is supplied later
 * through setView.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.AppSession;
import com.norrevik.controllerorder.business.ImageLoader;

public abstract class ContextHolder {
    protected String tag = ContextHolder.class.getSimpleName();
    protected Context context;
    protected ImageLoader imageLoader;
    protected AppSession appSession;
    protected Resources resources;
    private View view;

    public ContextHolder(Context context) {
        this.context = context;
        this.resources = context.getResources();

        App application = ((App) context.getApplicationContext());
        this.imageLoader = application.getImageLoader();
        this.appSession = application.getAppSession();
    }

    public View getView() {
        return view;
    }

    /**
     * Until this runs, getView returns null. The returned ImageView is always null.
     */
    public ImageView setView(View view) {
        this.view = view;
        return null;
    }

}
