/*
 * Payment method that holds one code string, with public constants for the known method codes.
 * getDisplayName turns the code into text shown to users.
 */
package com.norrevik.controllerorder.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.R;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    public static String atmCode = "ATM";
    public static String momoCode = "MOMO";
    public static String codCode = "COD";
    public static String mocaCode = "MOCA";
    public static String onepayCode = "ONEPAY";
    public static String trustpayQrCode = "TRUSTPAYQR";
    public static String clingmeCode = "CLINGME";
    public static String heovangCode = "HEOVANG";
    public static String zalopayQrCode = "ZALOPAYQR4";
    public static String vnpayQrCode = "VNPAYQR4";
    public static String tgtokenQrCode = "TGTOKENQR4";

    @SerializedName("Payment_Method")
    private String paymentMethod;

    public PaymentMethod() {
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }


    /**
     * Only MOMO and COD map to localized strings. Every other code, for example "ATM", is returned
     * as is, and a null code returns null. The comparison uses the current values of the static
     * code fields.
     */
    public String getDisplayName(Context context) {
        String method = paymentMethod;

        if (momoCode.equals(method)) {
            method = context.getString(R.string.payment_to_lala);
        } else if (codCode.equals(method)) {
            method = context.getString(R.string.payment_cash);
        }

        return method;
    }
}
