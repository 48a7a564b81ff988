/*
 * Gson model of the order-details reply; its list is filled from the JSON key "data".
 */
package com.norrevik.controllerorder.model2;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.model.CustomerInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply holding the table and customer details of the requested order codes.
 */
public class FoodbookOrderResponse implements Serializable {

    @SerializedName("data")
    private ArrayList<CustomerInfo> data;

    /**
     * Null when the reply has no "data" key.
     */
    public ArrayList<CustomerInfo> getData() {
        return data;
    }
}
