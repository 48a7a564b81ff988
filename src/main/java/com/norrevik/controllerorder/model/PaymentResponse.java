/*
 * Payment result with a message, transaction id, numeric id value, code and transaction number,
 * all set through setters.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("TranId")
    private String tranId;

    @SerializedName("Id_Value")
    private double idValue;
    
    @SerializedName("Code")
    private int code;

    @SerializedName("Tran_No")
    private String tranNo;

    @SerializedName("valueId")
    private String valueId = "";

    /**
     * Keeps valueId as the string form of the double, so 12 becomes "12.0" and 1.5 becomes "1.5".
     */
    public void setIdValue(double idValue) {
        this.idValue = idValue;
        valueId = "" + idValue;
    }

    public void setCode(int value) {
        code = value;
    }

    public void setTranNo(String tranNo) {
        this.tranNo = tranNo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void reset(String tranId) {
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }
}
