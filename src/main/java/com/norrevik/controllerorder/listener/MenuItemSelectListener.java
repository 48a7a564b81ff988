/*
 * Callback pair for a menu list: one call per row tap and one whenever the visible row range
 * changes.
 */
package com.norrevik.controllerorder.listener;

/**
 * Listener of a menu list: the tapped row and the range of rows on screen.
 */
public interface MenuItemSelectListener {

    /**
     * pos is the row's position in the list, viewType the row's MenuRow view type.
     */
    void onMenuItemSelected(int pos, int viewType);

    void onRangeChanged(int firstVisiblePos, int lastVisiblePos);
}
