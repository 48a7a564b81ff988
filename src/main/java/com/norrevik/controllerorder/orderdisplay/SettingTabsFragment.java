/*
 * Hosts the settings screen as tabbed pages: a ViewPager filled by SettingPagerAdapter with a
 * TabLayout bound to it, plus a back button that closes the activity. Views are found in
 * onCreateView and the pager is built in onActivityCreated. Activity results this fragment
 * receives are handed on to the adapter's setting page.
 */
package com.norrevik.controllerorder.orderdisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.SettingPagerAdapter;
import com.norrevik.controllerorder.fragment.BaseFragment;

public class SettingTabsFragment extends BaseFragment {
    private static final String TAG = SettingTabsFragment.class.getName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    protected SettingPagerAdapter pagerAdapter;

    public static SettingTabsFragment newInstance() {
        return new SettingTabsFragment();
    }

    // Inflates the layout and looks up the views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        backButton = view.findViewById(R.id.back);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager();
        bindBackButton();
    }

    private void setupPager() {
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new SettingPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the adapter's pages, so the pager must have its adapter before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onBackClicked(View view) {
        // Finishes the whole activity, not just this fragment.
        activity.finish();
    }

    private void bindBackButton() {
        SettingTabsFragment fragment = this;
        backButton.setOnClickListener(view -> fragment.onBackClicked(view));
    }

    // Passes activity results on to the settings page.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SettingPagerAdapter adapter = this.pagerAdapter;
        // The adapter is null until onActivityCreated, and its setting page may not exist yet; in
        // either case the result is dropped.
        if (adapter != null && adapter.getSettingFragment() != null) {
            this.pagerAdapter.getSettingFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
