/*
 * Renders one serving entry: its id as the large name line, its sub-food text below it, and a
 * store icon only for items of type STORE. Sizes, typeface and name colour are recomputed on every
 * bind from the shared preferences and the inherited resources and session, so a changed setting
 * shows on the next bind without creating new holders. create inflates the serving row layout at
 * full width.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.PrefsHelper;

public class ServingViewHolder extends BaseViewHolder {
    private TextView nameText, subFoodText;
    private ImageView iconImage;
    protected PrefsHelper preferences;

    public ServingViewHolder(Context context, View view){
        super(context, view);
        bindViews(getView());
        preferences = App.getInstance().getPrefs();
    }

    public static ServingViewHolder create(Context context, LayoutInflater inflater, boolean isVertical) {
        View view = inflater.inflate(getLayoutRes(isVertical), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ServingViewHolder(context, view);
    }


    private void bindViews(View view) {
        nameText = view.findViewById(R.id.name);
        subFoodText = view.findViewById(R.id.sub_food);
        iconImage = view.findViewById(R.id.icon);
    }

    private void bindItem(ServingItem item) {
        // The id is shown as text; concatenating with an empty string turns a null id into "null"
        // instead of throwing.
        nameText.setText(item.getId() + "");
        subFoodText.setText(item.getSubFood());


        if (item.getType().equals("STORE")){
            iconImage.setImageDrawable(getView().getResources().getDrawable(R.drawable.store_ser));
        }else {
            // Holders are reused, so clearing the icon keeps a recycled STORE row from carrying it
            // onto another type.
            iconImage.setImageDrawable(null);
        }

        // The scale is stored as a string and defaults to 1; a non-numeric value makes parseFloat
        // throw. Example: if the dimension resolves to 50px and "1.5" is stored, the name is drawn
        // at 75px.
        float scale = Float.parseFloat(preferences.getString("KEY_TEXT_SIZE", "1"));

        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  resources.getDimension(R.dimen.font_size_50) * scale);
        subFoodText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (resources.getDimension(R.dimen.font_size_25) * scale));

        nameText.setTypeface(appSession.getTypeface());
        subFoodText.setTypeface(appSession.getTypeface());

        nameText.setTextColor(Color.parseColor(preferences.getString("KEY_COLOR_CONTENT_SER" ,"#AEED68")));

    }

    private static int getLayoutRes(boolean isVertical) {
        return R.layout.adapter_item_serving;
    }

    public void bind(Object item) {
        bindItem((ServingItem) item);
    }
}
