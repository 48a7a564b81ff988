/*
 * Gson model that the upload call returns, with its "data" array read as strings.
 */
package com.norrevik.controllerorder.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply holding a list of text values, e.g. the paths of uploaded files.
 */
public class StringListResponse implements Serializable {

    @SerializedName("data")
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    @Override
    public String toString() {
        // List.toString formats the values, e.g. "StringListResponse{data=[a, b]}"; a null list
        // prints as null.
        return "StringListResponse{data=" + data + "}";
    }
}
