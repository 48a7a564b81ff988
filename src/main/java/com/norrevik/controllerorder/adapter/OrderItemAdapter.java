/*
 * Shows ClientConnection rows in ConnectionHolder views that share one listener. showDetails is
 * passed to each holder when it is created. It starts false, and no method in this class changes
 * it, so every holder is built the same way. The caller's list is stored as is and indexed
 * directly on bind.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.ConnectionHolder;
import com.norrevik.controllerorder.model.ClientConnection;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

public class OrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ConnectionHolder.ConnectionListener clickListener;
    private ArrayList<ClientConnection> items;
    private String filterText = "";

    private Context context;

    private boolean showDetails = false;

    public OrderItemAdapter(Context context, ArrayList<ClientConnection> items,
                            ConnectionHolder.ConnectionListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // Reads the stored list on each call, so its size reflects any change the caller made.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids move when rows are added or removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("ItemRecyclerAdapter", "onCreateViewHolder " + showDetails);
        // Holders are created once with this flag and then reused for other positions; bind does
        // not pass it again.
        return ConnectionHolder.create(context, inflater, clickListener, showDetails);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("ItemRecyclerAdapter", "onBindViewHolder");
        ConnectionHolder viewHolder = (ConnectionHolder) holder;
        ClientConnection item = items.get(position);
        viewHolder.bind(item);
        if (!TextUtils.isEmpty(filterText)) {
        }
    }


}
