/*
 * Shows SaleDetail2 rows in OrderItemHolder views that share one OrderItemListener. An
 * adapter-wide enabled flag is applied to each holder on bind, before the item data, so a holder
 * reused from another row does not carry over that row's state. The caller's list is stored as is.
 * All rows share one view type, and positions serve as ids.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.OrderItemHolder;
import com.norrevik.controllerorder.model.SaleDetail2;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

public class ToggleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OrderItemHolder.OrderItemListener clickListener;
    private ArrayList<SaleDetail2> items;
    private boolean itemsEnabled  = true;

    private Context context;

    public ToggleItemAdapter(Context context, ArrayList<SaleDetail2> items,
                             OrderItemHolder.OrderItemListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions and change when the list changes.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("ItemRecyclerAdapter", "onCreateViewHolder "+itemsEnabled);
        // The enabled flag is only logged here; the holder receives it on bind instead.
        return OrderItemHolder.create(context, inflater, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("ItemRecyclerAdapter", "onBindViewHolder");
        OrderItemHolder viewHolder = (OrderItemHolder) holder;
        // Applied on every bind, so recycled holders take the current value.
        viewHolder.setEnabled(itemsEnabled);
        SaleDetail2 item = items.get(position);
        viewHolder.bind(item);
    }

    /**
     * Only stores the flag; rows already bound change only when they are bound again.
     */
    public void setItemsEnabled(boolean enabled) {
        this.itemsEnabled = enabled;
    }
}
