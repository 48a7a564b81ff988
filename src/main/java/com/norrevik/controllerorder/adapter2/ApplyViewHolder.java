/*
 * Shows one partner as a checkbox row in a RecyclerView and turns each user toggle into a change
 * of the partner's active flag plus a callback. create builds the row at full width, and the
 * holder looks up the checkbox once. bind casts the item to Partner and sets the text and checked
 * state while the listener is detached. It then attaches a listener that writes 1 or 0 to the
 * partner and calls the ItemClickListener.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.model.Partner;

public class ApplyViewHolder extends BaseViewHolder {
    private CheckBox checkBox;
    private ItemClickListener listener;
    private Partner partner;

    public ApplyViewHolder(Context context, View view, ItemClickListener listener) {
        super(context, view);
        this.listener = listener;
        bindViews(getView());
    }

    private static int getLayoutRes() {
        return R.layout.adapter_item_apply;
    }

    public static ApplyViewHolder create(Context context, LayoutInflater inflater, ItemClickListener listener) {
        // Inflating with a null parent drops the root's layout params, so RecyclerView params are
        // set explicitly on the next line.
        View view = inflater.inflate(getLayoutRes(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ApplyViewHolder(context, view, listener);
    }

    private void bindViews(View view) {
        checkBox = view.findViewById(R.id.name);
    }


    /**
     * Runs only for changes made after binding. Checked maps to active 1 and unchecked to 0, then
     * the listener receives the partner stored by the latest bind.
     */
    private void onCheckedChanged(Partner partner, CompoundButton compoundButton, boolean checked) {
        partner.setActive(checked ? 1 : 0);
        listener.onClick(this.partner);

    }


    private void bindPartner(Partner item) {
        partner = item;
        checkBox.setText(item.getDisplayName());
        // The previous bind's listener must not see the new item's state being set.
        checkBox.setOnCheckedChangeListener(null);

        if (partner.getActive() == 1){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }


        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> ApplyViewHolder.this.onCheckedChanged(item, compoundButton, checked));

    }

    public void bind(Object item) {
        bindPartner((Partner) item);
    }

    public interface ItemClickListener {
        void onClick(Partner partner);
    }
}
