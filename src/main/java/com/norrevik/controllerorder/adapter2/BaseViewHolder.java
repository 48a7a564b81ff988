/*
 * Base class for the RecyclerView row holders in this package. It keeps the row view and gives
 * subclasses the context, its Resources, and the image loader and app session held by the App
 * application object.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.AppSession;
import com.norrevik.controllerorder.business.ImageLoader;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected String tag = BaseViewHolder.class.getName();
    protected Context context;
    protected ImageLoader imageLoader;
    protected AppSession appSession;
    protected Resources resources;
    private View view;

    public BaseViewHolder(Context context, View view) {
        super(view);
        this.view = view;
        this.context = context;
        this.resources = context.getResources();

        // The application context must be an App; any other application type makes this cast throw
        // ClassCastException.
        App application = ((App) context.getApplicationContext());
        this.imageLoader = application.getImageLoader();
        this.appSession = application.getAppSession();
    }

    public View getView() {
        return view;
    }
}
