/*
 * Shows one SaleDetail2 line as a single name text plus a sub-item text, and lets the user mark
 * part of its quantity. A row tap adds one to subQuantity, and a tap on the sub-item text resets
 * it to zero. The listener hears of each change after the text is redrawn.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.model.SaleDetail2;
import com.norrevik.controllerorder.util.PriceFormatter;

public class OrderItemHolder extends BaseViewHolder {
    private OrderItemListener listener;
    private SaleDetail2 order;

    private TextView nameView;
    private TextView subItemView;

    private boolean enabled = true;

    public OrderItemHolder(Context context, View itemView, OrderItemListener listener) {
        super(context, itemView);
        this.listener = listener;
        bindViews(getView());
    }

    private static int getLayout() {
        return R.layout.adapter_order_detail;
    }

    public static OrderItemHolder create(Context context, LayoutInflater inflater, OrderItemListener listener) {
        View view = inflater.inflate(getLayout(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OrderItemHolder(context, view, listener);
    }

    private void bindViews(View view) {
        nameView = view.findViewById(R.id.item);
        subItemView = view.findViewById(R.id.sub_item);

        // These handlers are set once per holder and use whichever line bindData stored last.
        view.setOnClickListener(this::onIncreaseClick);
        subItemView.setOnClickListener(this::onResetClick);
    }

    private void bindData(SaleDetail2 order) {
        this.order = order;

        updateSubItem();
        // The quantity goes in brackets as formatted by PriceFormatter, with " +" in front when
        // eatWith is non-zero, followed by the description.
        nameView.setText((order.getEatWith() == 0 ? "(" : " +(") + PriceFormatter.format(order.getQuantity()) + ") " + order.getDescription());
    }

    public void bind(Object o) {
        bindData((SaleDetail2) o);
    }

    private void onIncreaseClick(View view) {
        if (!enabled)
            return;

        // Taps never push subQuantity past the line's quantity.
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
     * The text is blank while disabled or at zero; otherwise it reads, for example, "(2) "
     * followed by the btn_del string.
     */
    private void updateSubItem() {
        if (!enabled) {
            subItemView.setText("");
        } else {
            subItemView.setText(order.subQuantity == 0 ? "" : "(" + order.subQuantity + ") " + resources.getString(R.string.btn_del));
        }
    }

    /**
     * The new value takes effect at the next tap or bind; the sub-item text is not redrawn here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface OrderItemListener {
        void onIncrease(SaleDetail2 order);

        void onReset(SaleDetail2 order);
    }
}
