/*
 * Shows Partner rows in a RecyclerView, binding each one through ApplyViewHolder with the shared
 * click listener, and offers a name filter. getFilter builds a SourceFilter over the adapter's own
 * items list. performFiltering collects the matching partners into a separate list, and
 * publishResults clears the adapter's list and refills it with those matches before notifying the
 * view. The list given to the constructor is the one that gets changed.
 */
package com.norrevik.controllerorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.adapter2.ApplyViewHolder;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SourceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ApplyViewHolder.ItemClickListener listener;
    private ArrayList<Partner> items;
    private Context context;

    public SourceRecyclerAdapter(Context context, ArrayList<Partner> items, ApplyViewHolder.ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder is only handed back for the
        // same position; onCreateViewHolder ignores the type anyway.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is built the same way, whatever the viewType.
        return ApplyViewHolder.create(context, inflater, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.debug("SourceRecyclerAdapter", "onBindViewHolder");
        ((ApplyViewHolder) holder).bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever filtering changes the list.
        return position;
    }

    /**
     * Matches partners by display name and writes the matches back into the owning adapter.
     */
    class SourceFilter extends Filter {
        SourceRecyclerAdapter adapter;
        List<Partner> filtered;
        List<Partner> items;

        public SourceFilter(SourceRecyclerAdapter adapter, List<Partner> items) {
            this.adapter = adapter;
            this.items = items;
            this.filtered = new ArrayList<Partner>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The filtered list is reused across calls, so it is cleared first; results.values
            // points at that same list object.
            filtered.clear();
            final FilterResults results = new FilterResults();

            // A null or empty query keeps every item.
            if (constraint == null || constraint.length() == 0) {
                filtered.addAll(items);
            } else {
                // The query is lowercased and trimmed before AppUtils.removeVietnameseDiacritics,
                // so " Ab " becomes "ab". Names are lowercased but not trimmed, then passed
                // through the same helper before the contains check.
                final String filterPattern = AppUtils.removeVietnameseDiacritics(constraint.toString().toLowerCase().trim());

                for (final Partner item : items) {
                    if (AppUtils.removeVietnameseDiacritics(item.getDisplayName().toLowerCase()).contains(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's list is cleared and refilled in place rather than replaced, so any
            // other holder of that list object sees the filtered contents.
            adapter.items.clear();
            adapter.items.addAll((List<Partner>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A new filter is made on each call, reading the adapter's current items list.
     */
    public Filter getFilter() {
        return new SourceFilter(this, items);
    }
}
