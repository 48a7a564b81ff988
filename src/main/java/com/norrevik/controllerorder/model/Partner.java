/*
 * Partner entry with an id, a name and an int active flag, where 1 means on and 0 means off as the
 * checkbox row writes it; it is filled from JSON or through setters.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

public class Partner {

    @SerializedName("Id")
    private String id;

    @SerializedName("Partner_Name")
    private String partnerName;

    @SerializedName("acti")
    private int active = 0;

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    /**
     * Falls back to the id when no name was set.
     */
    public String getDisplayName(){
        if (partnerName == null) return id;
        return partnerName;
    }
}
