/*
 * Order as received in JSON: sale detail lines, payments, an order type defaulting to TA, a
 * transaction id, an order code and a status defaulting to PENDING. getTotalQuantity sums the
 * quantities of the lines, and getShortTranId cuts the transaction id down to its tail.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Order {

    @SerializedName("sale_detail")
    private ArrayList<SaleDetail> saleDetails = new ArrayList<>();

    @SerializedName("sale_payment")
    private ArrayList<Object> salePayments = new ArrayList<>();

    @SerializedName("order_type")
    private String orderType = "TA";

    @SerializedName("tran_id")
    private String tranId = "";

    @SerializedName("order_code")
    private String orderCode = "";

    public String status = "PENDING";

    private int number;
    private boolean confirmed = false;

    public ArrayList<SaleDetail> getSaleDetails() {
        return saleDetails;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getTranId() {
        return tranId;
    }

    // Last five characters of the transaction id, or empty if it is too short
    public String getShortTranId(){
        String shortCode = "";
        try{
            int length = tranId.length();
            // Example: "TX0012345" (9 characters) gives substring(4, 9) = "12345". A null id also
            // throws here and leaves shortCode empty.
            shortCode = tranId.substring(length-5 ,length);
        }catch (Exception e){

        }
        return shortCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public int getNumber() {
        return number;
    }

    public int getTotalQuantity() {
        int total = 0;
        for (SaleDetail saleDetail : saleDetails) {
            // Quantities are doubles but total is an int, and += casts after each addition, so
            // quantities 1.5 then 2.5 give totals of 1 and then 3.
            total += saleDetail.getQuantity();
        }
        return total;
    }
}
