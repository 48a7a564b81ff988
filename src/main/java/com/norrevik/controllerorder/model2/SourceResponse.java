/*
 * Gson model that ApiService.getPartners returns, mapping the JSON key "data" to a list of
 * Partner.
 */
package com.norrevik.controllerorder.model2;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.model.Partner;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply holding the order sources (partners). Null data when the key is absent.
 */
public class SourceResponse implements Serializable {

    @SerializedName("data")
    private ArrayList<Partner> data;

    /**
     * Returns the parsed list itself, so callers see and change the same instance.
     */
    public ArrayList<Partner> getData() {
        return data;
    }
}
