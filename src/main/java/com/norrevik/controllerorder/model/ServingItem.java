/*
 * Entry for the serving and preparing lists: an id, a type such as STORE (which the serving row
 * shows with an icon) and sub-food text.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

public class ServingItem {
    @SerializedName("sub_food")
    private String subFood = "";

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    /**
     * subFood keeps its empty default until setSubFood is called.
     */
    public ServingItem(String id, String type){
        this.id = id;
        this.type = type;

    }

    public void setSubFood(String subFood) {
        this.subFood = subFood;
    }

    public String getSubFood() {
        return subFood;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
