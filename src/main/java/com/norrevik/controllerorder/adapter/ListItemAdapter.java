/*
 * Feeds MenuRow items to a list view through ContextMenuHolder. It starts with an empty list, and
 * setItems swaps in the caller's list without notifying. New rows build a holder and its view,
 * while recycled rows reuse the holder stored on the view.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrevik.controllerorder.adapter2.ContextMenuHolder;
import com.norrevik.controllerorder.model.MenuRow;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MenuRow> items;
    private Context context;

    public ListItemAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<MenuRow> items) {
        // Nothing is redrawn here; the caller needs notifyDataSetChanged after the swap.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's view type, not its position, so rows of the same type share an id.
        MenuRow item = (MenuRow) getItem(position);
        return item.getViewType();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MenuRow item = (MenuRow) getItem(position);
        ContextMenuHolder holder;
        if (view == null) {
            holder = new ContextMenuHolder(context);
            // view is always null on this branch; the holder creates the view itself.
            holder.createView(position, view, viewGroup, inflater);
            view = holder.getView();
        } else {
            // The cast expects the tag that ContextMenuHolder placed on views it created.
            holder = (ContextMenuHolder) view.getTag();
        }
        holder.bind(item);
        return holder.getView();
    }
}
