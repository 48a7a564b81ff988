/*
 * Shows the client connections held by the app's order manager as a vertical list. The layout is
 * inflated and the RecyclerView looked up in onCreateView, and once the activity exists
 * onActivityCreated builds the adapter and then fills it. The fragment owns one connections list
 * that the adapter displays, and a refresh rewrites that list in place.
 */
package com.norrevik.controllerorder.orderdisplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.OrderItemAdapter;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.fragment.BaseFragment;
import com.norrevik.controllerorder.model.ClientConnection;

import java.util.ArrayList;

public class ConnectionFragment extends BaseFragment {
    private static final String TAG = ConnectionFragment.class.getName();
    private RecyclerView recyclerView;
    private OrderItemAdapter adapter;
    /**
     * The adapter keeps this same list object, so it must be refilled in place rather than
     * replaced.
     */
    private ArrayList<ClientConnection> connections = new ArrayList<>();

    public static ConnectionFragment newInstance() {
        return new ConnectionFragment();
    }

    // Clicks on a connection are ignored.
    private static void onConnectionClicked(ClientConnection connection) {
    }

    /**
     * Clears and refills before notifying so the adapter redraws with the new contents; needs
     * setupRecyclerView to have run first, since the adapter is null until then.
     */
    private void reloadConnections() {
        connections.clear();
        connections.addAll(App.getInstance().getOrderManager().getClients());
        adapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderItemAdapter(activity, connections,
                connection -> ConnectionFragment.onConnectionClicked(connection));
        recyclerView.setAdapter(adapter);
    }

    // Inflates the layout and looks up the views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycleConnection);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_connection;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before reloadConnections, which calls notifyDataSetChanged on the adapter
        // created here.
        setupRecyclerView();
        reloadConnections();
    }
}
