/*
 * Shows SaleDetail2 rows in OrderDetailHolder views that share one click listener. The constructor
 * stores the caller's list itself, so changes the caller makes appear after a notify call. Each
 * bind applies the adapter-wide enabled flag before the item data. All rows use one view type.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.OrderDetailHolder;
import com.norrevik.controllerorder.model.SaleDetail2;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

public class CheckableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OrderDetailHolder.OrderDetailListener clickListener;
    private ArrayList<SaleDetail2> items;
    private boolean itemsEnabled = true;

    private Context context;

    public CheckableItemAdapter(Context context, ArrayList<SaleDetail2> items,
                                OrderDetailHolder.OrderDetailListener clickListener) {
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
        // Position serves as the id, so a row's id changes when rows above it are inserted or
        // removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("ItemRecyclerAdapter", "onCreateViewHolder " + itemsEnabled);
        return OrderDetailHolder.create(context, inflater, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("ItemRecyclerAdapter", "onBindViewHolder");
        OrderDetailHolder viewHolder = (OrderDetailHolder) holder;
        // Set on every bind so a recycled holder does not keep the state of its previous row.
        viewHolder.setEnabled(itemsEnabled);
        SaleDetail2 item = items.get(position);
        viewHolder.bind(item);
    }
    /**
     * Only stores the flag; rows already on screen change only when they are bound again.
     */
    public void setItemsEnabled(boolean enabled){
        itemsEnabled = enabled;
    }
}
