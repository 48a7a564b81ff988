/*
 * Lists one order's lines with the customer's name and phone, and lets the user pick quantities
 * from a PENDING order's lines to split them off into a new order marked COMPLETE. onCreateView
 * finds the views and hides the split button, and onActivityCreated fills the title, customer
 * fields and list. The adapter reports picks through onIncrease and onReset, which keep
 * selectedQuantities and the button label in step. splitOrder moves the picked amounts, inserts
 * the new order after the original, removes the original once it is emptied, then broadcasts a
 * reload and asks for customer confirmation.
 */
package com.norrevik.controllerorder.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.ToggleItemAdapter;
import com.norrevik.controllerorder.adapter2.OrderItemHolder;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.model.CustomerInfo;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.SaleDetail2;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailDialog extends BaseDialog {
    /**
     * Set only by newInstance and read by every step from onCreateView on.
     */
    private Order2 order;
    private TextView phoneText;
    private TextView nameText;
    private RecyclerView itemList;
    private CustomerInfo customer;
    private Activity attachedActivity;
    private TextView closeButton;
    private TextView splitButton;
    private TextView titleText;
    /**
     * The list the adapter is built with; it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<SaleDetail2> unconfirmedItems = new ArrayList<>();
    /**
     * Empty defaults that stay when the customer or one of its fields is missing.
     */
    private String customerName = "", customerPhone = "";
    /**
     * Lines with a reported pick, keyed by the line's hashCode as text, so repeated reports for
     * one line update one entry. The amount picked is held in each line's own subQuantity.
     */
    private Map<String, SaleDetail2> selectedQuantities = new HashMap<>();
    private ToggleItemAdapter adapter;

    public static OrderDetailDialog newInstance(Order2 order) {
        OrderDetailDialog dialog = new OrderDetailDialog();
        dialog.order = order;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), null);
        itemList = view.findViewById(R.id.recycleOrderDetail);
        phoneText = view.findViewById(R.id.phoneNumber);
        nameText = view.findViewById(R.id.userName);
        titleText = view.findViewById(R.id.title);
        closeButton = view.findViewById(R.id.btn_close);
        splitButton = view.findViewById(R.id.btn_splip);
        splitButton.setOnClickListener(this::onSplitClick);
        // Orders that are not PENDING cannot be split; their list items are also disabled in
        // onActivityCreated.
        if (!"PENDING".equals(order.getStatus())) {
            splitButton.setVisibility(View.GONE);
        }
        // With nothing picked yet this hides the button as well; it appears once a pick makes the
        // count non-zero.
        updateSplitButton();
        return view;
    }

    /**
     * The count sums picked quantities, not lines: 2 from one line and 1 from another give the
     * label followed by " (3)".
     */
    private void updateSplitButton() {
        int selectedCount = getSelectedCount();
        if (selectedCount == 0) {
            splitButton.setText(R.string.btn_xong);
            splitButton.setVisibility(View.GONE);
        } else {
            String end = getContext().getString(R.string.btn_xong);
            String btnText = end + " (" + selectedCount + ")";
            splitButton.setText(btnText);
            splitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it is
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullscreen);
    }

    protected int getLayoutResId() {
        return R.layout.dialog_order_detail;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super runs BaseDialog's window setup; the transparent background set here replaces the
        // backdrop set there.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.color_transparent)));
        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared because onActivityCreated runs again when the view is recreated; otherwise the lines would be
        // appended a second time.
        unconfirmedItems.clear();
        // The title is the display number when KEY_TAG_NUMBER is on, otherwise the transaction
        // number, then the quantity, e.g. "#12 - (5)".
        if (settings.getBoolean("KEY_TAG_NUMBER", false)) {
            titleText.setText("#" + order.getDisplayNumber() + " - (" + order.getQuantity() + ")");
        } else {
            titleText.setText("#" + order.getTranNo() + " - (" + order.getQuantity() + ")");
        }
        // Name and phone come from the order's table info and are only taken when present.
        this.customer = order.getTableInfo();
        if (customer != null && customer.getUsername() != null)
            customerName = customer.getUsername();
        if (customer != null && customer.getPhone() != null)
            customerPhone = customer.getPhone();
        phoneText.setText(customerPhone);
        nameText.setText(customerName);
        closeButton.setOnClickListener(this::onCloseClick);

        // With KEYTOPPING set, every line is listed. Otherwise only lines whose getEatWith() is 0 are
        // listed.
        if (settings.getBoolean("KEYTOPPING", false)) {
            unconfirmedItems.addAll(order.getBill().getSaleDetails());
        } else {
            for (SaleDetail2 saleDetail : order.getBill().getSaleDetails()) {
                if (saleDetail.getEatWith() == 0) unconfirmedItems.add(saleDetail);
            }
        }

        // Compact, vertical list mode
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemList.getContext(),
                llm.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line_divideritem));
        itemList.addItemDecoration(dividerItemDecoration);

        adapter = new ToggleItemAdapter(attachedActivity, unconfirmedItems, new OrderItemHolder.OrderItemListener() {
            @Override
            public void onIncrease(SaleDetail2 saleDetail) {
                // The line object carries its picked amount, so the map only has to record which
                // lines have picks.
                selectedQuantities.put(saleDetail.hashCode() + "", saleDetail);
                updateSplitButton();
            }

            @Override
            public void onReset(SaleDetail2 saleDetail) {
                // A reset takes the line out of the count shown on the button.
                selectedQuantities.remove(saleDetail.hashCode() + "");
                updateSplitButton();
            }
        });
        adapter.setItemsEnabled("PENDING".equals(order.getStatus()));

        itemList.setLayoutManager(llm);
        adapter.notifyDataSetChanged();
        itemList.setAdapter(adapter);
    }

    /**
     * Sums subQuantity over the lines that had a pick reported and not reset; 0 when there are
     * none.
     */
    private int getSelectedCount() {
        int result = 0;
        for (Map.Entry<String, SaleDetail2> entry : selectedQuantities.entrySet()) {
            result += entry.getValue().subQuantity;
        }
        return result;
    }

    // Moves the selected quantities into a new completed order
    private void splitOrder() {
        // With nothing picked, the button just closes the dialog without changing any order.
        if (selectedQuantities.size() == 0) {
            dismiss();
            return;
        }
        int selectedCount = 0;

        // The picked lines are appended to the copy's bill below.
        Order2 newOrder = order.copy();
        for (Map.Entry<String, SaleDetail2> entry : selectedQuantities.entrySet()) {
            SaleDetail2 detail = entry.getValue();
            selectedCount += detail.subQuantity;
            // Example: quantity 5 with 2 picked leaves 3 here and adds a new line of 2 to newOrder.
            // Quantity 2 with 2 picked reaches 0, and the whole line moves instead.
            detail.setQuantity((int) (detail.getQuantity() - detail.subQuantity));
            if (detail.getQuantity() == 0) {
                order.removeDetail(detail);
                // Zero means the whole line was picked: it leaves the original order and moves
                // over, its quantity set back to the picked amount and its pick cleared.
                detail.setQuantity((int) detail.subQuantity);
                detail.subQuantity = 0;
                newOrder.getBill().getSaleDetails().add(detail);
            } else {
                // Partial pick: a new line takes the picked amount and copies the listed fields of
                // the original, which keeps the remainder.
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
                // The original line keeps only its remaining quantity, with no pick left on it.
                detail.subQuantity = 0;
            }
        }
        // Example: an order of 7 with 3 picked keeps 4, and newOrder gets 3.
        order.setQuantity(order.getQuantity() - selectedCount);
        newOrder.setQuantity(selectedCount);

        // addLog receives newOrder before its status is set to COMPLETE.
        App.getInstance().getKeyLogBusiness().addLog(newOrder);
        newOrder.setStatus("COMPLETE");
        // The original order gets a fresh key from the current time in milliseconds.
        order.setOrderKey(System.currentTimeMillis());
        DataControlBusiness orderManager = App.getInstance().getOrderManager();
        orderManager.insertOrderAfter(order, newOrder);
        // The emptied order is removed only after newOrder has been inserted after it.
        if (order.getQuantity() == 0) {
            orderManager.removeOrder(order);
        }
        // Once the data has changed, other screens are told to reload and customer confirmation is
        // requested; then the dialog closes.
        AppUtils.sendLoadDataBroadcast(attachedActivity);
        SocketService.requestCustomerConfirm();
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onSplitClick(View view) {
        splitOrder();
    }
}
