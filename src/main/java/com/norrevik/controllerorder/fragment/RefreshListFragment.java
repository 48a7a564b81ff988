/*
 * Adds a RecyclerView list inside a swipe-to-refresh container, plus error and loading views, on
 * top of BaseFragment. onCreateView binds these views from the inflated layout, which subclasses
 * swap through getLayoutId, so every such layout needs the listRecyle view. setLoaded switches
 * between the loading indicator and the list. onRefresh does nothing here and is left for
 * subclasses.
 */
package com.norrevik.controllerorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrevik.controllerorder.R;

public class RefreshListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected TextView errorView;
    protected ProgressBar loadingView;
    protected View rootLayout;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected boolean isLoading = false;
    protected boolean isRefreshing = false;
    protected int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_no_homebar;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = view.findViewById(R.id.listRecyle);
        // A default vertical manager; subclasses may replace it after calling super.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        errorView = view.findViewById(R.id.error);
        loadingView = view.findViewById(R.id.loading);
        rootLayout = view.findViewById(R.id.layout_root);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refesh);
        // onCreateView tolerates a layout without the swipe container, but setLoaded uses
        // swipeRefreshLayout without a null check.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.red);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {

    }


    public void setLoaded(boolean show) {
        // The error view is always hidden. true hides loading and shows the list; false does the
        // reverse.
        errorView.setVisibility(View.GONE);
        if (show) {
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }
}
