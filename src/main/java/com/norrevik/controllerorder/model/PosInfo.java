/*
 * Point-of-sale details (description, parent, phone, name, address, ship price, currency, merchant
 * id, call-center flag and promotion images), restored from a JSON string kept in the app
 * preferences.
 */
package com.norrevik.controllerorder.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.app.App;

import java.io.Serializable;

public class PosInfo implements Serializable {
    @SerializedName("Description")
    private String description = "";

    @SerializedName("Pos_parent")
    private String posParent = "";

    @SerializedName("Phone_Number")
    private String phoneNumber = "";

    @SerializedName("Pos_Name")
    private String posName = "";

    @SerializedName("Pos_Address")
    private String posAddress = "";

    /**
     * Has no declared default, so it is 0 unless the JSON or setShipPrice sets it.
     */
    @SerializedName("Ship_Price")
    private double shipPrice;

    @SerializedName("Currency")
    private String currency = "";

    @SerializedName("Merchant_id")
    private String merchantId = "";

    @SerializedName("Is_call_center")
    private int isCallCenter = 0;

    @SerializedName("Image_Home_Promotion")
    private String imageHomePromotion = "";

    @SerializedName("Image_Banner_Promotion")
    private String imageBannerPromotion = "";


    /**
     * Reads KEY_POS_DATA through the preferences of App.getInstance(). An empty value gives a
     * fresh object with empty strings and a ship price of 0. Any other value is parsed by Gson,
     * and a malformed string throws from fromJson to the caller.
     */
    public static PosInfo loadPosInfo(Context context) {
        PosInfo posInfo = new PosInfo();
        String posJson = App.getInstance().getPrefs().getString("KEY_POS_DATA", "");

        if (!"".equals(posJson)) {
            posInfo = new Gson().fromJson(posJson, PosInfo.class);
        }
        return posInfo;
    }

    public String getPosParent() {
        return posParent;
    }

    public void setShipPrice(double value) {
        shipPrice = value;
    }

    public void setPosParent(String posParent) {
        this.posParent = posParent;
    }
}
