/*
 * Sale report envelope stamped with the app version and a device key when it is built. It also
 * carries start and end times, an id value, detail lines, a merchant id and the sale itself.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleRecord implements Serializable {
    @SerializedName("version_app")
    private String versionApp;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("start")
    protected long start;
    @SerializedName("end")
    private long end;

    /**
     * idValue and sale are package-private, so classes in this package can read them directly.
     */
    @SerializedName("IdValue")
    double idValue = 0;

    @SerializedName("Sale_Detail")
    private ArrayList<SaleDetail2> saleDetails = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so the merchant id is read from
     * KEY_POSPARENT first; both steps need the App instance to exist.
     */
    @SerializedName("Merchant_Id")
    protected String merchantId = App.getInstance().getPrefs().getString("KEY_POSPARENT", "");

    @SerializedName("Sale")
    Sale sale;

    public ArrayList<SaleDetail2> getSaleDetails() {
        return saleDetails;
    }

    public SaleRecord() {
        versionApp = AppUtils.getAppVersionName(App.getInstance());
        deviceId = AppUtils.buildDeviceKey(App.getInstance());
    }


    public void setIdValue(double idValue) {
        this.idValue = idValue;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
