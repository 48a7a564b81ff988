/*
 * Binds an Order2 into a row or grid card and drives the order's next step from it. bindData
 * formats the card in one of two styles chosen by the KEY_TAG_NUMBER preference, and picks which
 * of the complete, dismiss and delivery buttons show. It also highlights the card when the
 * adapter's selected item has the same hash key. The complete and notification buttons mark the
 * order COMPLETE and push it through DataControlBusiness. Dismiss finishes the order either at
 * once or after the server accepts the completion, and results reach the host through
 * OrderListener.
 */
package com.norrevik.controllerorder.adapter2;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.SelectItemAdapter;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.model2.StringResponse;
import com.norrevik.controllerorder.network.ApiException;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.PrefsHelper;
import com.norrevik.controllerorder.util.ToastUtils;

public class OrderHolder extends BaseViewHolder {
    /**
     * Taken from the App singleton when the holder is created. It sends the completion and
     * notification pushes and removes finished orders.
     */
    private DataControlBusiness orderStore = App.getInstance().getOrderManager();
    private PrefsHelper preferences;

    private OrderListener listener;
    private SelectItemAdapter adapter;
    /**
     * Resolves the order type code to a Partner whose display name labels the source line.
     */
    private SourceDao sourceResolver;
    private Order2 order;
    private ProgressDialog progressDialog;

    private View layoutItem;
    private TextView orderTypeView;
    private TextView orderIdView;
    private TextView statusView;
    private TextView completeButton;
    private TextView dismissButton;
    private TextView deliveryButton;
    private ImageView notificationIcon;
    private TextView countView;
    private TextView sourceView;

    public OrderHolder(Context context, View itemView, SelectItemAdapter adapter, OrderListener listener) {
        super(context, itemView);
        this.preferences = App.getInstance().getPrefs();
        this.adapter = adapter;
        this.listener = listener;
        this.sourceResolver = SourceDao.getInstance(context);
        bindViews(getView());
    }

    public static OrderHolder create(Context context, LayoutInflater inflater, SelectItemAdapter adapter, OrderListener listener, boolean isGrid) {
        View view = inflater.inflate(getLayout(isGrid), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OrderHolder(context, view, adapter, listener);
    }

    private static int getLayout(boolean isGrid) {
        // The grid layout wins whenever isGrid is true. Otherwise the layout depends on whether
        // the device is a tablet.
        return isGrid ? R.layout.adapter_item_grid_tab : App.getInstance().isTablet() ? R.layout.adapter_item_list_tab : R.layout.adapter_item_phone;
    }

    private void bindViews(View view) {
        layoutItem = view.findViewById(R.id.mLayoutItem);
        orderTypeView = view.findViewById(R.id.oder_type);
        orderIdView = view.findViewById(R.id.id_order);
        statusView = view.findViewById(R.id.status_deli);
        completeButton = view.findViewById(R.id.btn_complete);
        dismissButton = view.findViewById(R.id.btn_dismiss);
        deliveryButton = view.findViewById(R.id.btn_delivery);
        notificationIcon = view.findViewById(R.id.notification);
        countView = view.findViewById(R.id.count);
        sourceView = view.findViewById(R.id.source);

        // Listeners are set once per holder. Every handler reads the order field, which bindData
        // replaces, so a recycled holder acts on the order it currently shows.
        view.setOnClickListener(this::onItemClick);
        completeButton.setOnClickListener(this::onCompleteClick);
        dismissButton.setOnClickListener(this::onDismissClick);
        notificationIcon.setOnClickListener(this::onNotifyClick);
        deliveryButton.setOnClickListener(this::onDeliveryClick);
    }

    private void bindData(Order2 order) {
        this.order = order;
        // With KEYNONCHECKDELI unset this is true, so completed delivery, pickup and store orders
        // show dismiss; false shows the delivery button instead.
        boolean finishWithoutCheck = preferences.getBoolean("KEYNONCHECKDELI", true);

        // When no Partner matches the code, the raw order type code is shown after the source
        // label instead.
        Partner source = sourceResolver.findSourceById(order.getOrderTypeCode());

        if (source != null) {
            sourceView.setText(getView().getResources().getString(R.string.source) + ": " + source.getDisplayName());
        } else {
            sourceView.setText(getView().getResources().getString(R.string.source) + ": " + order.getOrderTypeCode());
        }

        // Tag-number style: the display number becomes the id text, the type line is hidden, and
        // the status and print count are blanked. Here the order's kind only sets the id color and
        // whether the notification icon is enabled.
        if (preferences.getBoolean("KEY_TAG_NUMBER", false)) {
            orderIdView.setText(order.getDisplayNumber());
            orderIdView.setTextSize(resources.getDimension(R.dimen.font_size_30));

            orderTypeView.setVisibility(View.GONE);

            statusView.setText("");
            statusView.setMinLines(1);

            completeButton.setBackground(resources.getDrawable(R.drawable.border_text_color_text_feead3));
            completeButton.setTextColor(resources.getColor(R.color.F89623));

            countView.setText("");

            // The checks run in the order no-table, pickup, delivery, then dine-in for everything
            // else, so an order that reports more than one kind takes the first match. No-table
            // orders get a disabled, plain notification icon.
            if (order.isNoTable()) {
                notificationIcon.setEnabled(false);
                notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification));
                orderIdView.setTextColor(resources.getColor(R.color.color_ta));
            } else {
                if (order.isPickup()) {
                    notificationIcon.setEnabled(true);
                    notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification_active));
                    orderIdView.setTextColor(resources.getColor(R.color.color_pickup));
                } else {
                    if (order.isDelivery()) {
                        notificationIcon.setEnabled(true);
                        notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification_active));
                        orderIdView.setTextColor(resources.getColor(R.color.color_deliveri));
                    } else {
                        notificationIcon.setEnabled(true);
                        notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification_active));
                        orderIdView.setTextColor(resources.getColor(R.color.color_dinein));
                    }
                }
            }
        } else {
            // Full style: the type line is visible, the status takes at least three lines, the
            // print count is shown, and each kind gets its own title, color and icon on the type
            // line.
            completeButton.setBackground(resources.getDrawable(R.drawable.border_text_color_text_f8_tab));
            completeButton.setTextColor(resources.getColor(R.color.white));

            statusView.setMinLines(3);

            orderTypeView.setVisibility(View.VISIBLE);

            orderIdView.setTextSize(resources.getDimension(R.dimen.font_size_20));

            // hiện số lần in
            countView.setText(order.getPrintCount() + "");

            String content = "";
            // No-table orders take their id and type text from bindTitle.
            if (order.isNoTable()) {
                orderIdView.setTextColor(resources.getColor(R.color.text_F8));
                bindTitle();

                notificationIcon.setEnabled(false);
                notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification));

                // title là TA
                orderTypeView.setTextColor(resources.getColor(R.color.color_ta));
                orderTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_ta), null);
            } else {
                if (order.isPickup()) {
                    // title là PICKUP
                    orderIdView.setTextColor(resources.getColor(R.color.text_F8));
                    orderIdView.setText("#" + order.getTranNo() + " - (" + order.getQuantity() + ")");
                    orderTypeView.setText(order.getOrderCode() + " - " + order.getOrderType());

                    notificationIcon.setEnabled(true);
                    notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification_active));
                    orderTypeView.setTextColor(resources.getColor(R.color.color_pickup));
                    orderTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_pickup), null);
                } else {
                    if (order.isDelivery()) {
                        // title là DELIVERY
                        orderIdView.setText("#" + order.getTranNo() + " - (" + order.getQuantity() + ")");
                        orderTypeView.setText(order.getOrderCode() + " - " + order.getOrderType());

                        notificationIcon.setEnabled(true);
                        notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification_active));
                        orderTypeView.setTextColor(resources.getColor(R.color.color_deliveri));
                        orderIdView.setTextColor(resources.getColor(R.color.text_F8));
                        orderTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_deli), null);
                    } else {
                        // title là DINEIN
                        content = "#" + order.getTranNo() + " - #table (" + order.getQuantity() + ")";
                        // The #table placeholder takes the table name, or is dropped when there is
                        // none. For example, tranNo 12, table "A3" and quantity 4 give "#12 - A3
                        // (4)"; with no table name the result is "#12 -  (4)" with two spaces.
                        content = TextUtils.isEmpty(order.getTableName()) ? content.replace("#table", "") : content.replace("#table", order.getTableName());
                        orderIdView.setText(content);
                        orderTypeView.setText(order.getOrderCode() + " - " + order.getOrderType());

                        notificationIcon.setEnabled(true);
                        orderIdView.setTextColor(resources.getColor(R.color.text_F8));
                        orderTypeView.setTextColor(resources.getColor(R.color.color_dinein));
                        orderTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_dinein), null);
                        notificationIcon.setImageDrawable(resources.getDrawable(R.drawable.notification_active));
                    }
                }
            }

            // Only the full style writes the status line: the status text from AppUtils, then the
            // payment display.
            statusView.setText(AppUtils.getStatusText(context, order.getStatus(), false) + " - " + order.getPaymentDisplay());
        }

        // An open order shows only the complete button. A completed order shows dismiss, except
        // that a completed delivery, pickup or store order shows the delivery button instead when
        // finishWithoutCheck is false. INVISIBLE rather than GONE keeps each button's space, so
        // the layout does not shift between states.
        if (order.isComplete()) {
            completeButton.setVisibility(View.INVISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
            deliveryButton.setVisibility(View.INVISIBLE);

            if (order.isDelivery() || order.isPickup() || order.isStore()) {
                if (!finishWithoutCheck) {
                    dismissButton.setVisibility(View.INVISIBLE);
                    deliveryButton.setVisibility(View.VISIBLE);
                } else {
                    dismissButton.setVisibility(View.VISIBLE);
                    deliveryButton.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            completeButton.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.INVISIBLE);
            deliveryButton.setVisibility(View.INVISIBLE);
        }

        // Runs on every bind, so a recycled card drops a highlight that belonged to another order.
        updateBackground();
    }

    private void updateBackground() {
        // Hash keys are compared with ==. A null selectedItem means nothing is selected, and every
        // card gets the transparent selector.
        if (adapter.selectedItem != null && adapter.selectedItem.getHashKey() == order.getHashKey()) {
            layoutItem.setBackgroundColor(context.getResources().getColor(R.color.color_E0EBF4));
        } else {
            layoutItem.setBackground(context.getResources().getDrawable(R.drawable.white_button_selector_transparent));
        }
    }

    /**
     * Used only for no-table orders in the full style. OTS orders show "Tag: " plus the display
     * label on the type line, while others repeat the transaction number there; both set the same
     * id text.
     */
    private void bindTitle() {
        if (order.isOts()) {
            orderIdView.setText("#" + order.getTranNo() + " - (" + order.getQuantity() + ")");
            orderTypeView.setText("Tag: " + order.getDisplayLabel() + " - " + order.getOrderType());
        } else {
            orderIdView.setText("#" + order.getTranNo() + " - (" + order.getQuantity() + ")");
            orderTypeView.setText(order.getTranNo() + " - " + order.getOrderType());
        }
    }

    public void bind(Object item) {
        bindData((Order2) item);
    }

    private void onItemClick(View view) {
        listener.onSelect(order);
    }

    /**
     * completeOrder rebinds before the listener runs, so the host already sees status COMPLETE
     * while the push may still be pending.
     */
    private void onCompleteClick(View v) {
        completeOrder();
        listener.onComplete(order);
    }

    private void onDismissClick(View v) {
        finishOrder();
    }

    /**
     * Does the same as the complete button but does not call the listener.
     */
    private void onNotifyClick(View v) {
        completeOrder();
    }

    private void onDeliveryClick(View v) {
        listener.onDeliver(this.order);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private void finishOrder() {
        // Orders with no table, and orders that are none of store, pickup or takeaway, finish at
        // once on the device. Store, pickup and takeaway orders with a table wait for
        // pushCompleted and finish only when its response carries data.
        if (order.isNoTable() || (!order.isStore() && !order.isPickup() && !order.isTakeaway())) {
            completeLocal();
            return;
        }

        // Closes an earlier dialog, so repeated taps do not stack dialogs.
        if (progressDialog != null)
            progressDialog.dismiss();

        // Shows an indeterminate, cancelable dialog with the dang_xu_ly string as its message.
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.dang_xu_ly), true, true);
        orderStore.pushCompleted(order, this::onFinishResponse, this::onFinishError);
    }

    /**
     * Sets status FINISHORDER, removes the order from the order store, asks the socket service for
     * customer confirmation, broadcasts a data reload and tells the listener. Both finish paths
     * end here.
     */
    private void completeLocal() {
        order.setStatus("FINISHORDER");
        orderStore.removeOrder(order);

        SocketService.requestCustomerConfirm();
        AppUtils.sendLoadDataBroadcast(context);
        listener.onFinish(order);
    }

    /**
     * Logs the order, sets COMPLETE and starts the notification push, then rebinds at once, so the
     * card switches to its completed buttons without waiting for the server. A failed push only
     * shows a toast, and the status stays COMPLETE.
     */
    private void completeOrder() {
        App.getInstance().getKeyLogBusiness().addLog(order);
        order.setStatus("COMPLETE");
        orderStore.pushNotification(order, this::onSendResponse, this::onSendError);

        SocketService.requestCustomerConfirm();
        bindData(order);
    }

    /**
     * A response with data counts as success and adds one to the print count, which the count view
     * shows at the next bind. Otherwise the response's error message is shown as a toast.
     */
    private void onSendResponse(StringResponse resp) {
        if (resp.hasData()) {
            ToastUtils.showToast(context, R.string.toast_send_success_2);
            order.setPrintCount(order.getPrintCount() + 1);
        } else {
            ToastUtils.showToast(context, resp.getError().getMessage());
        }
    }

    private void onSendError(ApiException e) {
        ToastUtils.showToast(context, R.string.error_network);
    }

    /**
     * The dialog closes whether or not the response has data, but only a response with data
     * finishes the order.
     */
    private void onFinishResponse(StringResponse resp) {
        if (resp.hasData()) {
            completeLocal();
        } else {
            ToastUtils.showToast(context, resp.getError().getMessage());
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A network failure leaves the order unchanged and closes the dialog.
     */
    private void onFinishError(ApiException e) {
        ToastUtils.showToast(context, R.string.error_network);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * onSelect fires on a card tap, onDeliver from the delivery button, onComplete after a
     * complete tap, and onFinish once an order is finished on the device.
     */
    public interface OrderListener {
        void onSelect(Order2 order);

        void onDeliver(Order2 order);

        void onComplete(Order2 order);

        void onFinish(Order2 order);

    }
}
