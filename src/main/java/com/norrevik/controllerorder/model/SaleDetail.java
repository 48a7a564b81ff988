/*
 * One sale line: time of day as hour and minute, item id and name, price, quantity, tax and
 * discount rates and amounts, a note, points and an eat-with flag. Only some fields have getters;
 * Order sums getQuantity across its lines.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaleDetail implements Serializable {

    @SerializedName("hour")
    private int hour;

    @SerializedName("minute")
    private int minute;

    @SerializedName("price")
    private double price;

    @SerializedName("item_id")
    private String itemId;

    @SerializedName("item_name")
    private String itemName;

    /**
     * The -1 remains when the JSON has no tran_id_detail, because Gson keeps initializer values
     * for classes with a no-argument constructor.
     */
    @SerializedName("tran_id_detail")
    private long tranIdDetail = -1;

    @SerializedName("vat_tax_rate")
    private double vatTaxRate = 0;

    @SerializedName("vat_tax_amount")
    private double vatTaxAmount = 0;

    @SerializedName("discount")
    private double discount = 0;

    @SerializedName("discount_amount")
    private double discountAmount = 0;

    @SerializedName("sale_detail_type")
    private int saleDetailType = 0;

    @SerializedName("quantity")
    private double quantity = 0;

    @SerializedName("note")
    private String note = "";

    @SerializedName("point")
    private double point = 0;

    @SerializedName("is_eat_with")
    private int isEatWith = 0;// đi kèm

    private int unitCount = 1;



    public int getHour() {
        return hour;
    }


    public double getPrice() {
        return price;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }


    public double getQuantity() {
        return quantity;
    }

    public int getMinute() {
        return minute;
    }

    public int selected = 0;


    /**
     * Prints only the price, item id, detail transaction id and quantity.
     */
    @Override
    public String toString() {
        return "DmSaleDetail{" +
                "price=" + price +
                ", itemid='" + itemId + '\'' +
                ", tranIdDetail=" + tranIdDetail +
                ", quantity=" + quantity +
                '}';
    }
}
