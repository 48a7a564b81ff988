/*
 * Progress record that pairs a current index with a total and a foodbook code, set through its
 * setters or the JSON keys index_process, total_process and foodbook_code.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcessInfo implements Serializable {

    @SerializedName("index_process")
    private int indexProcess;

    @SerializedName("total_process")
    private int totalProcess;

    @SerializedName("foodbook_code")
    private String foodbookCode;

    public void setIndexProcess(int value) {
        indexProcess = value;
    }

    public void setFoodbookCode(String code) {
        foodbookCode = code;
    }

    public void setTotalProcess(int value) {
        totalProcess = value;
    }
}
