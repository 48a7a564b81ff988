/*
 * Plain holder for one menu row: a view type, a title, an icon and an opaque tag object; only the
 * title and the view type have both a getter and a setter.
 */
package com.norrevik.controllerorder.model;

import android.graphics.drawable.Drawable;

public class MenuRow {

    private int viewType;
    private CharSequence title;
    private Drawable icon;
    private Object tag;

    public CharSequence getTitle() {
        return title;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getViewType() {
        return viewType;
    }


}
