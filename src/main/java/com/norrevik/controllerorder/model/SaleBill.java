/*
 * Groups one Sale header with its detail lines and bill-level amounts as Gson maps them from JSON.
 * The Sale and the detail list stay null when their keys are absent, which is why Order2 checks
 * both before use. Order2.copy builds a bill through the setters, sharing the Sale and giving it a
 * new empty list.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaleBill {
    @SerializedName(value = "IdValue")
    public double idValue = 0;
    @SerializedName(value = "Sale")
    Sale sale;
    @SerializedName(value = "Sale_Detail")
    List<SaleDetail2> saleDetails;
    @SerializedName(value = "Is_Web")
    boolean isWeb = true;
    @SerializedName(value = "Is_Group_Bill")
    boolean isGroupBill = false;
    /**
     * Order2.getOrderTypeCode falls back to this value when the Sale's extraId2 is empty.
     */
    @SerializedName(value = "Source_Fb_Id")
    String sourceFbId = "";
    @SerializedName(value = "Check_Sum")
    String checkSum = "";
    @SerializedName(value = "Amount_Org")
    double amountOrg = 0;
    @SerializedName(value = "Amount")
    double amount = 0;
    @SerializedName(value = "Amount_Discount_Price")
    double amountDiscountPrice = 0;
    @SerializedName(value = "Amount_Discount_Detail")
    double amountDiscountDetail = 0;
    @SerializedName(value = "Amount_Discount_Extra")
    double amountDiscountExtra = 0;
    @SerializedName(value = "Amount_Service_Charge")
    double amountServiceCharge = 0;
    @SerializedName(value = "Amount_Vat")
    double amountVat = 0;
    @SerializedName(value = "Coupon_Amount")
    double couponAmount = 0;
    @SerializedName(value = "Coupon_Amount_Paid")
    double couponAmountPaid = 0;
    @SerializedName(value = "Ship_Charge")
    double shipCharge = 0;

    /**
     * Order2.getIdValue returns this value, or 0 when there is no bill.
     */
    public double getIdValue() {
        return idValue;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    public void setSaleDetails(List<SaleDetail2> saleDetails) {
        this.saleDetails = saleDetails;
    }

    public Sale getSale() {
        return sale;
    }

    public List<SaleDetail2> getSaleDetails() {
        return saleDetails;
    }

}
