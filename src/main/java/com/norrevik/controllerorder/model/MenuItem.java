/*
 * Menu item keyed by Item_Id, with two bounds defaulting to -1 and two amounts defaulting to 0;
 * loadMenuItems restores the list from preferences.
 */
package com.norrevik.controllerorder.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.norrevik.controllerorder.util.PrefsHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MenuItem implements Serializable {
    @SerializedName("Item_Id")
    private String itemId;

    private double lowerBound = -1;
    private double amountA = 0;
    private double amountB = 0;
    private double upperBound = -1;

    /**
     * Reads the KEY_ITEM_MENU key from a preference file of the same name. A missing or empty
     * value, or one Gson cannot parse, gives an empty list; parse errors only print a stack trace.
     */
    public static ArrayList<MenuItem> loadMenuItems(Context context) {
        PrefsHelper prefsHelper = new PrefsHelper(context, "KEY_ITEM_MENU");
        String json = prefsHelper.getString("KEY_ITEM_MENU", "");
        ArrayList<MenuItem> list = new ArrayList<>();

        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<List<MenuItem>>() {
                }.getType();
                list = new Gson().fromJson(json, type);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getItemId() {
        return itemId;
    }


}
