/*
 * Order request payload carrying the order code, payment, commission rate, display and edit flags,
 * order type and point-of-sale info. Building one loads the stored PosInfo and prepares it for the
 * request.
 */
package com.norrevik.controllerorder.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.app.App;

import java.io.Serializable;

public class OrderRequest implements Serializable {

    @SerializedName("OrderCode")
    private String orderCode;

    @SerializedName("PaymentInfo")
    private PaymentMethod payment;

    @SerializedName("PrUrl")
    private String prUrl = "";

    @SerializedName("CommissionRate")
    private double commissionRate = 0;

    @SerializedName("ShowToEdit")
    private int showToEdit = 0;

    @SerializedName("Show_Customer_Phone")
    private int showCustomerPhone = 0;

    @SerializedName("Is_Tranfer_Order")
    private int isTransferOrder = 0;

    @SerializedName("Order_Type")
    private String orderType;

    @SerializedName("PosInfo")
    private PosInfo posInfo;

    @SerializedName("Editable")
    private int editable = 0;

    @SerializedName("Print_Name_Invoice")
    private String printNameInvoice = "";


    public OrderRequest() {
        posInfo = PosInfo.loadPosInfo(App.getInstance());
        // The ship price is forced to 0 whatever the stored POS data says.
        posInfo.setShipPrice(0);

        // When the stored POS data has no parent, the KEY_POSPARENT preference fills it in, so the
        // request carries a parent whenever either source has one.
        if (posInfo != null && TextUtils.isEmpty(posInfo.getPosParent())) {
            posInfo.setPosParent(App.getInstance().getPrefs().getString("KEY_POSPARENT", ""));
        }
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public PaymentMethod getPayment() {
        return payment;
    }
}
