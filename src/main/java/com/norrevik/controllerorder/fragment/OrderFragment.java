/*
 * Lists the orders held by the order manager and sends taps to detail views and to finishing. On
 * creation it registers a broadcast receiver, picks grid on tablets or list on phones, loads the
 * orders and wires the filter and settings buttons. Each layout switch builds a new
 * SelectItemAdapter over the same shared orders list. In list mode on a tablet, the selected order
 * appears in an embedded OrderDetailFragment in frameitem; otherwise a dialog opens. Delivering
 * goes through a barcode scan, then checkFinish either removes the order locally or first reports
 * completion to the server.
 */
package com.norrevik.controllerorder.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.CateActivity;
import com.norrevik.controllerorder.adapter.SelectItemAdapter;
import com.norrevik.controllerorder.adapter2.OrderHolder;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.fragment.dialog.BarcodeScanDialog;
import com.norrevik.controllerorder.fragment.dialog.OrderDetailDialog;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model2.StringResponse;
import com.norrevik.controllerorder.network.ApiException;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.ToastUtils;

import java.util.ArrayList;

public class OrderFragment extends RefreshListFragment {

    private static final String TAG = OrderFragment.class.getName();
    private ArrayList<Order2> orders = new ArrayList<>();
    private SelectItemAdapter adapter;
    private CheckedTextView filterView;
    private ImageView settingButton;
    private OrderDetailDialog detailDialog;
    private FrameLayout itemContainer;
    private ProgressDialog progressDialog;
    private DataControlBusiness orderManager;
    private OrderReceiver receiver;
    private boolean isGrid = false;

    public static OrderFragment newInstance() {
        return new OrderFragment();
    }

    /**
     * The order manager is read from the application singleton at construction, so
     * App.getInstance() must be ready before this fragment is created.
     */
    public OrderFragment() {
        orderManager = App.getInstance().getOrderManager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupLayout creates the adapter that reloadOrders notifies, so it must come first.
        // updateFilterButton then matches the button to the layout just chosen.
        registerOrderReceiver();
        setupLayout();
        reloadOrders();
        bindClicks();
        updateFilterButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filterView = view.findViewById(R.id.filter);
        settingButton = view.findViewById(R.id.btn_setting);
        // The pull gesture is disabled; the list is reloaded from broadcasts, after finishing an
        // order and at creation.
        swipeRefreshLayout.setEnabled(false);
        itemContainer = view.findViewById(R.id.frameitem);
        return view;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // reloadOrders also stops the refresh spinner.
        reloadOrders();
    }

    // Lifecycle callback: shows the detail pane again if it is empty.
    @Override
    public void onResume() {
        Logger.log(TAG, "OnResume");
        refreshDetail();
        super.onResume();
    }

    // Lifecycle callback: stops listening for order broadcasts.
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOrderReceiver();
    }

    private void setupLayout() {
        // Hides the loading indicator and shows the list container.
        setLoaded(true);
        if (App.getInstance().isTablet()) {
            showGridLayout();
        } else {
            showListLayout();
        }
    }

    private void updateFilterButton() {
        // The button mirrors setupLayout. On tablets it is checked and labelled with the list
        // option while the grid shows. On phones it is hidden.
        if (App.getInstance().isTablet()) {
            filterView.setVisibility(View.VISIBLE);
            filterView.setChecked(true);
            filterView.setText(R.string.list);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_list), null);
        } else {
            filterView.setVisibility(View.GONE);

            filterView.setChecked(false);
            filterView.setText(R.string.grid);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_grid), null);
        }
    }

    private void bindClicks() {
        filterView.setOnClickListener(view -> onFilterClick(view));
        settingButton.setOnClickListener(view -> onCateClick(view));
    }

    private void onCateClick(View view) {
        // The embedded detail is removed before the category screen opens; refreshDetail in
        // onResume puts one back if the pane is visible.
        removeDetail();
        CateActivity.start(activity);
    }

    public void replaceFragment(Fragment fragment, int frameLayoutId, boolean addToBackStack,
                                boolean animate) {
        // Works in the child fragment manager; addToBackStack adds an unnamed entry.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(frameLayoutId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    private void onFilterClick(View v) {
        // Checked means the grid is showing, so a click switches to the list and the button then
        // offers the grid. Unchecked switches back the other way.
        if (filterView.isChecked()) {
            filterView.setChecked(false);
            filterView.setText(R.string.grid);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.icon_grid), null);
            showListLayout();
        } else {
            filterView.setChecked(true);
            filterView.setText(R.string.list);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.icon_list), null);
            showGridLayout();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void onRemoveFinishOrder(Order2 finishOrder) {
        // Runs 500 ms after a finish callback in list mode. If the pane is visible, it moves the
        // selection and detail to the first order, or clears the pane when no orders remain.
        if (itemContainer.getVisibility() == View.VISIBLE) {
            if (orders.size() > 0) {
                Order2 order = orders.get(0);
                Logger.log(TAG, " onRemoFinishOrder load liner " + order);
                showOrderDetail(order);
                adapter.selectedItem = order;
            } else {
                removeDetail();
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showBarcodeDialog(Order2 order) {
        // The scan dialog's callback runs confirmFinish for the same order.
        final BarcodeScanDialog barcodeDialog = BarcodeScanDialog.newInstance(order, () -> confirmFinish(order));
        barcodeDialog.show(activity.getSupportFragmentManager(), TAG);
    }

    private void confirmFinish(Order2 order) {
        checkFinish(order);
    }

    private void checkFinish(Order2 order) {
        // order da co ban an hay chua
        if (order.isNoTable()) {
            // khong phai order tai quay
            finishOrder(order);
            return;
        }
        // Store, pickup and takeaway orders report completion to the server first. Any earlier
        // progress dialog is dismissed, and a new indeterminate, cancelable one is shown. The
        // local finish waits for the response.
        if (order.isStore() || order.isPickup() || order.isTakeaway()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.dang_xu_ly), true, true);
            orderManager.pushCompleted(order, response -> onFinishResponse(order, response), error -> onFinishError(error));
        } else {
            finishOrder(order);
        }
    }

    private void onFinishResponse(Order2 order, StringResponse response) {
        // The order is finished only when the response carries no error; otherwise the error's
        // title is toasted. The progress dialog is dismissed in both cases.
        if (response.getError() == null) {
            finishOrder(order);
        } else {
            ToastUtils.showToast(activity, response.getError().getTitle());
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void onFinishError(ApiException error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // On a network failure the order stays in the list and only a toast is shown.
        ToastUtils.showToast(activity, R.string.error_network);
    }

    private void finishOrder(Order2 finishOrder) {
        // The status is set before the manager removes the order; reloadOrders then re-reads the
        // shrunken list.
        finishOrder.setStatus("FINISHORDER");
        orderManager.removeOrder(finishOrder);
        SocketService.requestCustomerConfirm();
        reloadOrders();
    }

    private void showOrderDetail(Order2 order) {
        // Each call creates a new detail fragment that replaces the one in frameitem, without a
        // back-stack entry.
        OrderDetailFragment detailFrg = OrderDetailFragment.create(order);
        replaceFragment(detailFrg, R.id.frameitem, false, false);
    }


    private void showDetailDialog(Order2 order) {
        // Any open detail dialog is dismissed first, so at most one is shown.
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
        detailDialog = OrderDetailDialog.newInstance(order);
        detailDialog.show(activity.getSupportFragmentManager(), TAG);
    }

    private void removeDetail() {
        // Exceptions from the child transaction are caught and printed. An empty frameitem returns
        // early with nothing committed.
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment detailFg = getChildFragmentManager().findFragmentById(R.id.frameitem);
            if (detailFg == null) {
                return;
            }
            ft.remove(detailFg);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showListLayout() {
        // List mode: on tablets, a tap marks the selection and shows the embedded detail. On
        // phones, a tap opens the dialog.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        isGrid = false;
        adapter = new SelectItemAdapter(activity, orders, isGrid, new OrderHolder.OrderListener() {
            @Override
            public void onSelect(Order2 order) {
                if (App.getInstance().isTablet()) {
                    adapter.selectedItem = order;
                    if (order != null) {
                        showOrderDetail(order);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showDetailDialog(order);
                }
            }

            @Override
            public void onDeliver(Order2 order) {
                showBarcodeDialog(order);
            }

            @Override
            public void onComplete(Order2 order) {
                showSelectedOrder();
            }

            @Override
            public void onFinish(Order2 order) {
                Logger.log(TAG, "onFinishOrder food " + itemContainer.getVisibility());
                // Removal is deferred 500 ms through the handler created in BaseFragment.
                handler.postDelayed(() -> removeFinished(order), 500);
            }

            private void removeFinished(Order2 order) {
                onRemoveFinishOrder(order);
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // On tablets the detail pane is shown and the first order preselected, and the pane stays
        // empty when there are no orders. On phones the pane is hidden.
        if (App.getInstance().isTablet()) {
            itemContainer.setVisibility(View.VISIBLE);
            if (orders.size() > 0) {
                Order2 order = orders.get(0);
                Logger.log(TAG, "linnerLayout load liner " + order);
                showOrderDetail(order);
                adapter.selectedItem = order;
                adapter.notifyDataSetChanged();
            }
        } else {
            itemContainer.setVisibility(View.GONE);
        }

    }

    private void showSelectedOrder() {
        // After a complete callback, the embedded detail is rebuilt for the selected order, but
        // only when the pane is visible.
        if (itemContainer.getVisibility() == View.VISIBLE && adapter.selectedItem != null) {
            showOrderDetail(adapter.selectedItem);
        }
    }

    private void showGridLayout() {

        // Grid mode drops the embedded detail, hides the pane and uses four columns. Taps open the
        // dialog, and complete and finish callbacks do nothing.
        removeDetail();
        itemContainer.setVisibility(View.GONE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        isGrid = true;

        adapter = new SelectItemAdapter(activity, orders, isGrid, new OrderHolder.OrderListener() {
            @Override
            public void onSelect(Order2 order) {
                showDetailDialog(order);
            }

            @Override
            public void onDeliver(Order2 order) {
                showBarcodeDialog(order);
            }

            @Override
            public void onComplete(Order2 order) {

            }

            @Override
            public void onFinish(Order2 order) {

            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void reloadOrders() {
        // The shared list is refilled in place, so whichever adapter currently holds it sees the
        // new orders.
        orders.clear();
        orders.addAll(App.getInstance().getOrderManager().getOrders());
        swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    private void refreshDetail() {
        // Skips the rebuild if the pane is hidden or already holds a fragment. Otherwise it shows
        // the selected order, else the first order with the selection set, else it clears the
        // pane.
        if (itemContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.frameitem);
        if (fragment != null) {
            return;
        }
        if (adapter.selectedItem != null) {
            showOrderDetail(adapter.selectedItem);
        } else if (orders.size() > 0) {
            Order2 order = orders.get(0);
            Logger.log(TAG, "load liner " + order);
            showOrderDetail(order);
            adapter.selectedItem = order;
            adapter.notifyDataSetChanged();
        } else {
            removeDetail();
        }
    }

    private void registerOrderReceiver() {
        // The receiver is registered on the activity at creation and unregistered in onDestroy.
        // Errors from unregistering are swallowed.
        receiver = new OrderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionKeys.LOAD_DATA_SUCC_ACTION);
        activity.registerReceiver(receiver, filter);
    }

    private void unregisterOrderReceiver() {
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    private class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("value");
            // The value extra is checked against each string in turn; "loaddata" only re-reads the
            // list.
            if ("loaddata".equals(value)) {
                reloadOrders();
            }
            // The filter button toggles from the opposite state, so it shows the layout it sets.
            if ("filter_grid".equals(value)) {
                filterView.setChecked(false);
                onFilterClick(filterView);
            }
            if ("filter_list".equals(value)) {
                filterView.setChecked(true);
                onFilterClick(filterView);
            }
        }
    }
}
