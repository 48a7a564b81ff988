/*
 * Customer details read from JSON: foodbook code, table name, user name, phone and payment info.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.app.App;

import java.io.Serializable;

public class CustomerInfo implements Serializable {
    @SerializedName("foodbook_code")
    private String foodbookCode;

    @SerializedName("table_name")
    private String tableName;

    @SerializedName("username")
    private String username;

    @SerializedName("user_phone")
    private String phone;

    @SerializedName("PaymentInfo")
    private PaymentMethod payment;

    public String getTableName() {
        return tableName;
    }

    public String getFoodbookCode() {
        return foodbookCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getUsername() {
        return username;
    }


    /**
     * Returns an empty string when no payment info is present. Otherwise it returns the method's
     * label, built with the app context so that MOMO and COD become localized text.
     */
    public String getPaymentDisplay() {
        String s = "";
        if (payment != null) {
            s = payment.getDisplayName(App.getInstance());
        }
        return s;
    }
}
