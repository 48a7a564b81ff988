/*
 * Shows ServingItem rows in ServingViewHolder views, all created with the flag false and with no
 * click listener. The caller's list is stored as is and read directly on each count and bind.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.ServingViewHolder;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

public class SimpleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ServingItem> items;
    private String emptyText = "";

    private Context context;

    public SimpleItemAdapter(Context context, ArrayList<ServingItem> items
    ) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // Size of the caller's list at the time of the call.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same holder setup, because this adapter does not split the last row
        // off the way the footer adapter does.
        return ServingViewHolder.create(context, inflater, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("ItemRecyclerAdapter", "onBindViewHolder");
        ServingViewHolder viewHolder = (ServingViewHolder) holder;
        ServingItem item = items.get(position);
        viewHolder.bind(item);
    }
}
