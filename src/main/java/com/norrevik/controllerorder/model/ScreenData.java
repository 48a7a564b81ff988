/*
 * Screen payload with lists of serving and preparing items and an optional display config, stored
 * under the keys data_serving, data_preparing and config_facing.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScreenData implements Serializable {

    @SerializedName("data_serving")
    private ArrayList<ServingItem> servingData = new ArrayList<>();

    @SerializedName("data_preparing")
    private ArrayList<ServingItem> preparingData = new ArrayList<>();

    /**
     * Has no default, so getConfig returns null unless the JSON or setConfig supplies one.
     */
    @SerializedName("config_facing")
    private DisplayConfig config;

    public ArrayList<ServingItem> getServingData() {
        return servingData;
    }

    public void setConfig(DisplayConfig config) {
        this.config = config;
    }

    public ArrayList<ServingItem> getPreparingData() {
        return preparingData;
    }

    public DisplayConfig getConfig() {
        return config;
    }
}
