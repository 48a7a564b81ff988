/*
 * Shows the sale lines of one order and lets the user pick quantities to move into a new,
 * completed order. create stores the order, and onCreateView binds the header views and the split
 * button. onActivityCreated builds the adapter before refreshInfo fills the list from the order's
 * bill. Adapter callbacks add or drop lines in selectedItems, and updateSplitButton shows their
 * summed picked quantity. A click runs splitOrder, which reduces the original, fills a copy, hands
 * both to the order manager and redraws.
 */
package com.norrevik.controllerorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.CheckableItemAdapter;
import com.norrevik.controllerorder.adapter2.OrderDetailHolder;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.SaleDetail2;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailFragment extends RefreshListFragment {
    private static final String TAG = OrderDetailFragment.class.getName();
    private Order2 order;
    private CheckableItemAdapter adapter;
    private ArrayList<SaleDetail2> items = new ArrayList<>();
    private Map<String, SaleDetail2> selectedItems = new HashMap<>();
    private TextView codeItemView, codeOrderView, splitButton;

    public static OrderDetailFragment create(Order2 order) {
        OrderDetailFragment frg = new OrderDetailFragment();
        frg.order = order;
        return frg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_order;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupAdapter has to run before refreshInfo, because refreshInfo calls
        // notifyDataSetChanged on the adapter.
        setupAdapter();
        refreshInfo();
        init();
    }

    private void refreshInfo() {
        // With the KEY_TAG_NUMBER preference unset (default false), the header shows the
        // transaction number; when it is set, the header shows the display number.
        if (settings.getBoolean("KEY_TAG_NUMBER", false)) {
            codeItemView.setText("#" + order.getDisplayNumber());
        } else {
            codeItemView.setText("#" + order.getTranNo());
        }
        codeOrderView.setText(order.getOrderCode());
        items.clear();

        // With KEYTOPPING set, every sale line is listed, including lines eaten with another item.
        if (settings.getBoolean("KEYTOPPING", false)) {
            items.addAll(order.getBill().getSaleDetails());
        } else {
            // only top-level items, not those eaten with another item
            for (SaleDetail2 d : order.getBill().getSaleDetails()) {
                if (d.getEatWith() == 0) {
                    items.add(d);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void init() {

    }

    private void setupAdapter() {
        adapter = new CheckableItemAdapter(activity, items, new OrderDetailHolder.OrderDetailListener() {
            @Override
            public void onIncrease(SaleDetail2 detail) {
                // Lines are keyed by the string of their hash code, so repeated increases on the
                // same line replace its entry instead of adding one. The picked amount itself is
                // read later from the line's subQuantity.
                selectedItems.put("" + detail.hashCode(), detail);
                updateSplitButton();
            }

            @Override
            public void onReset(SaleDetail2 detail) {
                selectedItems.remove("" + detail.hashCode());
                updateSplitButton();
            }
        });
        // Lines can be checked only while the order status is exactly "PENDING".
        adapter.setItemsEnabled("PENDING".equals(order.getStatus()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the layout and binds recyclerView; the vertical linear manager set here
        // replaces the one set there.
        View view = super.onCreateView(inflater,container,savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        codeItemView = view.findViewById(R.id.code_item);
        codeOrderView = view.findViewById(R.id.code_order);
        splitButton = view.findViewById(R.id.btn_splip);
        splitButton.setOnClickListener(v -> onSplitClick(v));
        // Non-pending orders hide the button. updateSplitButton below also hides it while nothing
        // is picked.
        if (!"PENDING".equals(order.getStatus())) {
            splitButton.setVisibility(View.GONE);
        }
        updateSplitButton();
        return view;
    }

    /**
     * Adds up subQuantity over the picked lines; for example, lines with 2 and 1 picked give 3. An
     * empty map gives 0.
     */
    private int getSelectedTotal() {
        int total = 0;
        for (Map.Entry<String, SaleDetail2> item : selectedItems.entrySet()) {
            total += item.getValue().subQuantity;
        }
        return total;
    }

    private void updateSplitButton() {
        int total = getSelectedTotal();
        // A zero total hides the button and keeps the plain label; otherwise the label gets the
        // count appended, as in "label (3)".
        if (total == 0) {
            splitButton.setText(R.string.btn_xong);
            splitButton.setVisibility(View.GONE);
        } else {

            String name = getContext().getString(R.string.btn_xong);
            splitButton.setText(name + " (" + total + ")");
            splitButton.setVisibility(View.VISIBLE);
        }
    }

    private void onSplitClick(View v) {
        splitOrder();
    }

    private void splitOrder() {
        // With nothing picked, no order is changed; only the button and list are redrawn.
        if (selectedItems.size() == 0) {
            updateSplitButton();
            adapter.notifyDataSetChanged();
            return;
        }
        int total = 0;
        // newOrder starts from order.copy() and collects the moved lines in its bill.
        Order2 newOrder = order.copy();
        for (Map.Entry<String, SaleDetail2> entry : selectedItems.entrySet()) {
            SaleDetail2 detail = entry.getValue();
            total += detail.subQuantity;
            // The picked amount is taken off the line. For example, quantity 5 with 2 picked
            // leaves 3 and adds a new line of 2 to the copy. If all 5 are picked, the quantity
            // reaches 0, the line is removed from the order, set back to 5 and moved into the
            // copy.
            detail.setQuantity((int) (detail.getQuantity() - detail.subQuantity));
            if (detail.getQuantity() == 0) {
                order.removeDetail(detail);
                detail.setQuantity((int) detail.subQuantity);
                detail.subQuantity = 0;
                newOrder.getBill().getSaleDetails().add(detail);
            } else {
                // For a partial move, a fresh line gets the picked quantity plus the identifiers,
                // flags, promotion, unit, user and description copied field by field. Fields not
                // listed keep SaleDetail2's defaults.
                SaleDetail2 newDetail = new SaleDetail2();
                newDetail.setQuantity((int) detail.subQuantity);
                newDetail.itemId = detail.getItemId();
                newDetail.frKey = detail.frKey;
                newDetail.prKey = detail.prKey;
                newDetail.tranId = detail.tranId;
                newDetail.shiftId = detail.shiftId;
                newDetail.idValue = detail.idValue;
                newDetail.isInvoice = detail.isInvoice;
                newDetail.isEatWith = detail.isEatWith;
                newDetail.isService = detail.isService;
                newDetail.isFc = detail.isFc;
                newDetail.packageId = detail.packageId;
                newDetail.sourceFbId = detail.sourceFbId;
                newDetail.prKeyOrder = detail.prKeyOrder;
                newDetail.itemIdMapping = detail.itemIdMapping;
                newDetail.promotionId = detail.promotionId;
                newDetail.promotionName = detail.promotionName;
                newDetail.unitId = detail.unitId;
                newDetail.userId = detail.userId;
                newDetail.setDescription(detail.getDescription());
                newOrder.getBill().getSaleDetails().add(newDetail);
                detail.subQuantity = 0;
            }
        }
        // The moved total comes off the order's quantity; for example, 8 with 3 moved leaves 5 on
        // the order and 3 on the copy.
        selectedItems.clear();
        order.setQuantity(order.getQuantity() - total);
        newOrder.setQuantity(total);
        // xu ly order
        App.getInstance().getKeyLogBusiness().addLog(newOrder);
        // The status is set after addLog, so addLog sees the copy's earlier status.
        newOrder.setStatus("COMPLETE");

        // The original order gets a new key from the current time in milliseconds before both
        // orders go to insertOrderAfter.
        order.setOrderKey(System.currentTimeMillis());

        // xu ly order model
        DataControlBusiness orderManager = App.getInstance().getOrderManager();
        orderManager.insertOrderAfter(order, newOrder);

        // When every unit was moved, the original order is dropped from the manager and this
        // fragment goes on showing the new order.
        if (order.getQuantity() == 0) {
            orderManager.removeOrder(order);
            // gan lai order la newOrder
            order = newOrder;
        }

        // The broadcast makes listening screens reload their orders. refreshInfo then redraws from
        // whichever order is now held.
        AppUtils.sendLoadDataBroadcast(activity);
        SocketService.requestCustomerConfirm();
        updateSplitButton();
        refreshInfo();
    }

}
