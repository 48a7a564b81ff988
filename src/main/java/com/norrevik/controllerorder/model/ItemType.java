/*
 * Item-type record mapped from JSON, with an id, a name, minimum and maximum choice counts, a sort
 * order, and active and material flags stored as ints. loadItemTypes rebuilds the cached list from
 * preferences.
 */
package com.norrevik.controllerorder.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.norrevik.controllerorder.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ItemType {

    @SerializedName("Item_Type_Id")
    private String itemTypeId = "";

    @SerializedName("Item_Type_Name")
    private String itemTypeName = "";

    @SerializedName("max_item_choice")
    private int maxChoice = 0;

    @SerializedName("min_item_choice")
    private int minChoice = 0;

    @SerializedName("sort")
    private int sortOrder = 0;

    @SerializedName("Active")
    private int active = 0;

    @SerializedName("is_material")
    private int isMaterial = 0;


    /**
     * Reads one JSON array stored under KEY_ITEM_TYPE in a preference file of the same name. A
     * missing or empty value returns an empty list, and a parse failure prints the stack trace and
     * also returns the empty list.
     */
    public static ArrayList<ItemType> loadItemTypes(Context context) {
        PrefsHelper prefsHelper = new PrefsHelper(context, "KEY_ITEM_TYPE");
        String json = prefsHelper.getString("KEY_ITEM_TYPE", "");
        ArrayList<ItemType> list = new ArrayList<>();

        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<List<ItemType>>() {
                }.getType();
                list = new Gson().fromJson(json, type);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }
}
