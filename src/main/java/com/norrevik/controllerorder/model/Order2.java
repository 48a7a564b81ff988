/*
 * Wraps a SaleBill as a displayable order with a workflow status, a tag number and optional table
 * info. Most queries walk bill, then Sale, then parsed order data, and fall back to "" or false
 * when a link is null. When manual is set, the stored orderType and orderCode fields answer
 * instead. getOrderType calls the type checks in a fixed order, so the first match wins. copy
 * builds a marked duplicate that shares the Sale and table info but has no detail lines.
 */
package com.norrevik.controllerorder.model;

import android.text.TextUtils;

import com.norrevik.controllerorder.app.App;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Order2 {

    /**
     * Compared against the exact strings PENDING, FINISHORDER and COMPLETE by isPending,
     * isFinished and isComplete; any other value makes all three false.
     */
    public String status = "PENDING";

    /**
     * A value of 0 lets getDisplayLabel show only the table name when the type code is 10000216.
     */
    @SerializedName(value = "tag_number")
    int tagNumber = 0;

    @SerializedName(value = "quantity")
    int quantity = 0;

    /**
     * Bound to the JSON key sale_manager; most getters treat a null bill as no data.
     */
    @SerializedName(value = "sale_manager")
    SaleBill bill = null;

    @SerializedName(value = "tran_id")
    public String tranId = "";

    /**
     * Read by getOrderType and the type checks only when manual is true; otherwise the type comes
     * from the bill's parsed order data.
     */
    @SerializedName(value = "order_type")
    public String orderType = "TA";

    @SerializedName(value = "order_code")
    public String orderCode = "";

    public boolean marked = false;

    private CustomerInfo tableInfo;

    private int printCount = 0;
    private long orderKey;

    /**
     * When true, order type and code come from the orderType and orderCode fields instead of the
     * bill.
     */
    public boolean manual = false;

    public long getOrderKey() {
        return orderKey;
    }

    public String getTableName() {
        if (tableInfo != null) {
            return tableInfo.getTableName();
        } else {
            return "";
        }
    }

    public String getTranNo() {
        if (bill == null)
            return "";
        if (bill.getSale() == null)
            return "";
        return bill.getSale().tranNo;
    }


    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public void setOrderKey(long orderKey) {
        this.orderKey = orderKey;
    }



    public void setTableInfo(CustomerInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    /**
     * List.remove matches with equals, and SaleDetail2 declares none, so only the very same
     * instance is removed.
     */
    public void removeDetail(SaleDetail2 detail) {
        if (bill != null && bill.getSaleDetails() != null)
            bill.getSaleDetails().remove(detail);
    }

    public void setBill(SaleBill bill) {
        this.bill = bill;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Order2 declares no hashCode, so this is Object's identity hash, which a copy does not share.
     */
    public int getHashKey() {
        return hashCode();
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public int getPrintCount() {
        return this.printCount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    public String getStatus() {
        return status;
    }

    /**
     * Example: with type code 10000216, tag 0 and table A1 this gives A1; with any other code and
     * tag 7 it gives 7 even when a table is set.
     */
    public String getDisplayNumber() {
        if (getOrderTypeCode().equals("10000216"))
            return getDisplayLabel();
        else {
            return tagNumber + "";
        }
    }

    /**
     * Example: tag 7 with table A1 gives "7 (A1)"; tag 0 with table A1 and type code 10000216
     * gives "A1"; no table info or an empty table name gives just the tag.
     */
    public String getDisplayLabel() {
        if (tableInfo != null) {
            if (TextUtils.isEmpty(tableInfo.getTableName())) {
                return tagNumber + "";
            } else {
                if (tagNumber == 0 && getOrderTypeCode().equals("10000216"))
                    return tableInfo.getTableName();
                return tagNumber + " (" + tableInfo.getTableName() + ")";
            }
        }

        return tagNumber + "";
    }


    public int getQuantity() {
        return quantity;
    }

    public SaleBill getBill() {
        return bill;
    }

    /**
     * A manual order with a non-empty code counts as having a table; a manual order without one
     * falls through. Otherwise a missing bill, Sale or order data, or type code 10000134, means no
     * table.
     */
    public boolean isNoTable() {
        if(manual && !TextUtils.isEmpty(orderCode))
            return false;
        if (bill == null)
            return true;
        if (bill.getSale() == null)
            return true;
        if (TextUtils.isEmpty(bill.getSale().foodbookOrderData))
            return true;
        if ("10000134".equals(this.getOrderTypeCode()))
            return true;
        return false;
    }

    public boolean isDelivery() {
        if (manual)
            return "DELI".equals(orderType);
        if (bill == null)
            return false;
        if (bill.getSale() == null)
            return false;
        if (TextUtils.isEmpty(bill.getSale().foodbookOrderData))
            return false;
        // parseOrderPos caches its result on the Sale, so the second call here does not parse
        // again.
        return bill.getSale().parseOrderPos() != null && "DELI".equals(bill.getSale().parseOrderPos().getOrderType());
    }

    public boolean isPickup() {
        if (manual)
            return "PICK".equals(orderType);
        if (bill == null)
            return false;
        if (bill.getSale() == null)
            return false;
        if (TextUtils.isEmpty(bill.getSale().foodbookOrderData))
            return false;
        return bill.getSale().parseOrderPos() != null && "PICK".equals(bill.getSale().parseOrderPos().getOrderType());
    }

    public boolean isTakeaway() {
        if (manual)
            return "TAKEAWAY".equals(orderType);
        if (bill == null)
            return false;
        if (bill.getSale() == null)
            return false;
        if (TextUtils.isEmpty(bill.getSale().foodbookOrderData))
            return false;
        return bill.getSale().parseOrderPos() != null && "TAKEAWAY".equals(bill.getSale().parseOrderPos().getOrderType());
    }

    public boolean isStore() {
        if (manual)
            return "STORE".equals(orderType);
        if (bill == null)
            return false;
        if (bill.getSale() == null)
            return false;
        if (TextUtils.isEmpty(bill.getSale().foodbookOrderData))
            return false;
        return bill.getSale().parseOrderPos() != null && "STORE".equals(bill.getSale().parseOrderPos().getOrderType());
    }

    public boolean isOts() {
        if (manual)
            return "OTS".equals(orderType);
        if (bill == null)
            return false;
        if (bill.getSale() == null)
            return false;

        // Unlike the other type checks, this one ignores the parsed order data and tests the
        // Sale's tranId.
        if ("OTS".equals(bill.getSale().tranId)) {
            return true;
        }
        return false;
    }

    public double getIdValue() {
        if (bill == null)
            return 0;
        return bill.getIdValue();
    }

    public boolean isPending() {
        if ("PENDING".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean isFinished() {
        if ("FINISHORDER".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean isComplete() {
        if ("COMPLETE".equals(status)) {
            return true;
        }
        return false;
    }


    /**
     * isNoTable is tried first, so an order with type code 10000134 yields OTS or TA even if its
     * parsed data says DELI. When nothing matches, the result is TA.
     */
    public String getOrderType() {
        if(manual)
            return orderType;
        if (isNoTable()) {
            if (isOts()) {
                return "OTS";
            } else {
                return "TA";
            }
        }
        if (isStore()) {
            return "STORE";
        }
        if (isDelivery()) {
            return "DELI";
        }
        if (isPickup()) {
            return "PICK";
        }
        if (isTakeaway()) {
            return "TAKEAWAY";
        }
        return "TA";
    }

    /**
     * Returns "" when any link is missing or the order data cannot be parsed; a parsed code is
     * returned as it is.
     */
    public String getOrderCode() {
        if(manual)
            return orderCode;
        if (bill == null)
            return "";
        if (bill.getSale() == null)
            return "";
        if (TextUtils.isEmpty(bill.getSale().foodbookOrderData))
            return "";
        if (bill.getSale().parseOrderPos() != null)
            return bill.getSale().parseOrderPos().getOrderCode();
        return "";
    }

    public CustomerInfo getTableInfo() {
        return tableInfo;
    }


    /**
     * For type code 10000134, any exception in the chain, including a null bill, Sale, parsed data
     * or payment, turns into "". Other codes use the table info's payment text.
     */
    public String getPaymentDisplay() {
        if ("10000134".equals(this.getOrderTypeCode())) {
            try {
                return bill.getSale().parseOrderPos().getPayment().getDisplayName(App.getInstance());
            } catch (Exception ignored) {
                return "";
            }
        }
        if (tableInfo != null)
            return tableInfo.getPaymentDisplay();

        return "";
    }

    /**
     * Each description is followed by a comma, so lines Tea and Cake give "Tea,Cake,"; no details
     * give "".
     */
    public String getDetailDescriptions() {
        String result = "";
        if (bill != null && bill.getSaleDetails() != null) {
            for (SaleDetail2 detail : bill.getSaleDetails()) {
                result += detail.getDescription() + ",";
            }
        }


        return result;
    }

    /**
     * Prefers the Sale's extraId2 and falls back to the bill's sourceFbId whenever extraId2 is
     * empty.
     */
    public String getOrderTypeCode() {
        if (bill == null || bill.sale == null)
            return "";

        if (TextUtils.isEmpty(bill.sale.extraId2))
            return bill.sourceFbId;
        else
            return bill.sale.extraId2;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * The Sale and the table info are shared with this order, not duplicated, so changes to either
     * show in both. The copy starts with an empty detail list, is marked, and keeps the default
     * status, print count and quantity. A null bill throws NullPointerException.
     */
    public Order2 copy() {
        Order2 copy = new Order2();
        copy.setOrderKey(orderKey);
        copy.setTagNumber(tagNumber);
        SaleBill billCopy = new SaleBill();
        billCopy.idValue = this.bill.idValue;
        billCopy.setSale(this.bill.getSale());
        billCopy.setSaleDetails(new ArrayList<>());
        copy.setTableInfo(tableInfo);
        copy.setBill(billCopy);
        copy.setMarked(true);
        copy.manual = manual;
        copy.orderType = orderType;
        copy.orderCode = orderCode;
        return copy;
    }
}
