/*
 * Supplies the pages and titles of a three-tab settings pager. getCount and getPageTitle both read
 * the tabTitles list of string resource ids, while getItem builds a new fragment for positions 0,
 * 1 and 2 and keeps it in a field. getSettingFragment therefore returns whichever first-tab
 * fragment was created last, or null before the pager has asked for position 0.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.orderdisplay.ConnectionFragment;
import com.norrevik.controllerorder.orderdisplay.OrderDisplaySettingFragment;
import com.norrevik.controllerorder.orderdisplay.SettingConfigFragment;

import java.util.Arrays;
import java.util.List;

public class SettingPagerAdapter extends FragmentStatePagerAdapter {
    protected Context context;
    /**
     * The order of this list fixes both the tab labels and the page count, so an entry added here
     * without a matching case in getItem reaches the UnsupportedOperationException.
     */
    protected List<Integer> tabTitles = Arrays.asList(R.string.cai_dat, R.string.setting_display, R.string.list_connection);
    private SettingConfigFragment settingFragment;
    private OrderDisplaySettingFragment displayFragment;
    private ConnectionFragment connectionFragment;

    public SettingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    // No page keeps its position, so pages are rebuilt on every data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each call creates a new instance and overwrites the field, so the field holds
                // only the latest one.
                settingFragment = SettingConfigFragment.newInstance();
                return settingFragment;
            case 1:
                displayFragment = OrderDisplaySettingFragment.newInstance();
                return displayFragment;
            case 2:
                connectionFragment = ConnectionFragment.newInstance();
                return connectionFragment;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolves the string resource id through the context given to the constructor; a position
        // outside 0..2 throws from List.get.
        return context.getString(tabTitles.get(position));
    }

    /**
     * Stays null until getItem(0) has run at least once.
     */
    public SettingConfigFragment getSettingFragment () {
        return settingFragment;
    }
}
