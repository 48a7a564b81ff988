/*
 * Shows one SaleDetail2 line (id, description, quantity) and lets the user mark part of its
 * quantity. Each tap on the row adds one to the line's subQuantity, and a tap on the sub-item text
 * sets it back to zero. Both actions redraw that text first and then report the line to the
 * listener.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.model.SaleDetail2;

public class OrderDetailHolder extends BaseViewHolder {
    private OrderDetailListener listener;
    private SaleDetail2 order;

    private TextView itemIdView;
    private TextView itemNameView;
    private TextView quantityView;
    private TextView subItemView;

    private boolean enabled = true;

    public OrderDetailHolder(Context context, View itemView, OrderDetailListener listener) {
        super(context, itemView);
        this.listener = listener;
        bindViews(getView());
    }

    private static int getLayout() {
        return R.layout.adapter_list_order_detail;
    }

    public static OrderDetailHolder create(Context context, LayoutInflater inflater, OrderDetailListener listener) {
        View view = inflater.inflate(getLayout(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OrderDetailHolder(context, view, listener);
    }

    private void bindViews(View view) {
        itemIdView = view.findViewById(R.id.item_id);
        itemNameView = view.findViewById(R.id.item_name);
        quantityView = view.findViewById(R.id.quantity);
        subItemView = view.findViewById(R.id.sub_item);

        // These handlers are set once per holder and act on whichever line bindData stored last in
        // order.
        view.setOnClickListener(this::onIncreaseClick);
        subItemView.setOnClickListener(this::onResetClick);
    }

    private void bindData(SaleDetail2 order) {
        this.order = order;

        // A line with a non-zero eatWith has its id indented behind a plus, so id "C12" shows as "
        // + C12".
        itemIdView.setText(order.getEatWith() == 0 ? order.getItemId() : "   + " + order.getItemId());
        itemNameView.setText(order.getDescription());
        quantityView.setText("" + order.getQuantity());
        updateSubItem();
    }

    /**
     * subQuantity lives on the model, so a rebound row shows the count it had. For example, three
     * taps on a line of quantity 3 show "(3) " followed by the btn_del string, and a fourth tap is
     * ignored.
     */
    private void updateSubItem() {
        if (!enabled) {
            subItemView.setText("");
        } else {
            subItemView.setText(order.subQuantity == 0 ? "" : "(" + order.subQuantity + ") " + resources.getString(R.string.btn_del));
        }
    }

    public void bind(Object o) {
        bindData((SaleDetail2) o);
    }

    private void onIncreaseClick(View view) {
        if (!enabled)
            return;

        if (order.subQuantity >= order.getQuantity())
            return;

        order.subQuantity += 1;
        updateSubItem();
        listener.onIncrease(order);
    }

    private void onResetClick(View v) {
        if (!enabled)
            return;

        order.subQuantity = 0;
        updateSubItem();
        listener.onReset(order);
    }

    /**
     * Disabling blocks both taps and blanks the sub-item text, but the text only changes at the
     * next bind or tap.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface OrderDetailListener {
        void onIncrease(SaleDetail2 order);

        void onReset(SaleDetail2 order);
    }
}
