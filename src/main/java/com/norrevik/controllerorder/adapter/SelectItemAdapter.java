/*
 * Binds Order2 rows to OrderHolder views. Each holder also receives the adapter itself along with
 * the shared listener, so a holder can reach adapter state such as the public selectedItem field.
 * All rows share one view type, and positions serve as ids.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.OrderHolder;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

/**
 * Adapter over Order2 rows. The caller's list is kept by reference, and isGrid decides the
 * holder layout for the adapter's whole life.
 */
public class SelectItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OrderHolder.OrderListener clickListener;
    private ArrayList<Order2> items;
    private String filterText = "";

    private Context context;

    private boolean isGrid = false;
    /**
     * Public and starts null; no method in this class writes it.
     */
    public Order2 selectedItem;

    public SelectItemAdapter(Context context, ArrayList<Order2> items, boolean isGrid,
                             OrderHolder.OrderListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;
        this.isGrid = isGrid;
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
        // Ids are positions, so an Order2 keeps its id only while its index stays the same.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("ItemRecyclerAdapter", "onCreateViewHolder " + isGrid);
        // Passing this gives each holder a reference back to the adapter.
        return OrderHolder.create(context, inflater, this, clickListener, isGrid);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("ItemRecyclerAdapter", "onBindViewHolder");
        OrderHolder viewHolder = (OrderHolder) holder;
        Order2 item = items.get(position);
        viewHolder.bind(item);
    }


}
