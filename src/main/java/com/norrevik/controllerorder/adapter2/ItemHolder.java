/*
 * Shows a ServingItem as a row: its id goes in the name view, STORE items get a store icon, and
 * sizes and colors come from preferences. These are read again on every bind, so preference
 * changes appear when rows rebind.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.PrefsHelper;

public class ItemHolder extends BaseViewHolder {
    protected PrefsHelper preferences;
    private boolean large = false;
    private TextView nameView;
    private TextView newView;
    private ImageView icon;

    public ItemHolder(Context context, View itemView, boolean large) {
        super(context, itemView);
        this.large = large;
        bindViews(getView());
        preferences = App.getInstance().getPrefs();
    }

    public static ItemHolder create(Context context, LayoutInflater inflater, boolean isNewest) {
        View view = inflater.inflate(getLayout(isNewest), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // The isNewest flag picks both the layout and the larger text size.
        return new ItemHolder(context, view, isNewest);
    }

    private void bindViews(View view) {
        nameView = view.findViewById(R.id.name);
        icon = view.findViewById(R.id.icon);
        newView = view.findViewById(R.id.text_new);
    }

    private void bindData(ServingItem item) {
        nameView.setText("" + item.getId());

        // Items of any other type get a null drawable, which clears an icon left over from a
        // recycled row.
        icon.setImageDrawable(item.getType().equals("STORE") ? getView().getResources().getDrawable(R.drawable.store_per) : null);
        // KEY_TEXT_SIZE is stored as text and scales every size below. A value that is not a
        // number makes parseFloat throw NumberFormatException.
        float textSize = Float.parseFloat(preferences.getString("KEY_TEXT_SIZE", "1"));

        // getDimension returns pixels, hence COMPLEX_UNIT_PX. For example, if font_size_50
        // resolved to 40 px and the preference held "1.5", the name would be 60 px.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, large ? resources.getDimension(R.dimen.font_size_70) * textSize : resources.getDimension(R.dimen.font_size_50) * textSize);
        newView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_size_35) * textSize);
        nameView.setTypeface(appSession.getTypeface());
        // Each stored color must be a string Color.parseColor accepts, such as "#AEED68"; anything
        // else makes it throw IllegalArgumentException.
        newView.setTextColor(Color.parseColor(preferences.getString("KEY_COLOR_TEXT_NEW", "#AEED68")));
        nameView.setTextColor(Color.parseColor(preferences.getString("KEY_COLOR_CONTENT_PER", "#cfcfcf")));
    }

    private static int getLayout(boolean isNewest) {
        return isNewest ? R.layout.adapter_item_new : R.layout.adapter_item;
    }

    public void bind(Object item) {
        bindData((ServingItem) item);
    }
}
