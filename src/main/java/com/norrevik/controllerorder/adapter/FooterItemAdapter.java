/*
 * Shows ServingItem rows in ItemHolder views. The last row gets its own view type, so its holder
 * is built with a true flag and all other rows get false. The caller's list is stored as is and
 * read on each count and bind.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.ItemHolder;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

public class FooterItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ServingItem> items;
    private String emptyText = "";

    private Context context;

    public FooterItemAdapter(Context context, ArrayList<ServingItem> items
    ) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the last position and 1 the rest; with 4 items, position 3 is type 0, and
        // with a single item that row is type 0.
        if (position == items.size() - 1) {
            return 0;
        }
        return 1;
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions and move when the list changes.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The flag is true for the last row and false otherwise.
        return ItemHolder.create(context, inflater, viewType == 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("ItemRecyclerAdapter", "onBindViewHolder");
        ItemHolder viewHolder = (ItemHolder) holder;
        ServingItem item = items.get(position);
        viewHolder.bind(item);
    }
}
