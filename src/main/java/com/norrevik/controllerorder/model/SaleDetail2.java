/*
 * Holds one sale line as Gson maps it from JSON, with each field bound to the key in its
 * SerializedName annotation. Fields whose key is absent keep their initial values: 0 for counts,
 * flags and amounts, and "" for most strings. Fields with no initializer, such as prKey, priceSale
 * and saleDate, start as 0 or null. Order2 reads descriptions from these lines and removes lines
 * from a bill by reference. toString lists every field, subQuantity included, for logging.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

/**
 * Declares no equals or hashCode, so List.remove in Order2.removeDetail matches only the same
 * instance.
 */
public class SaleDetail2 {

    @SerializedName(value = "IdValue")
    public double idValue = 0;
    @SerializedName(value = "Pr_Key")
    public double prKey;
    @SerializedName(value = "Fr_Key")
    public double frKey;
    @SerializedName(value = "List_Order")
    public int listOrder = 0;
    @SerializedName(value = "Item_Id")
    public String itemId = "";
    @SerializedName(value = "Description")
    public String description = "";
    @SerializedName(value = "Price_ORG")
    public double priceOrg;
    @SerializedName(value = "Tax")
    public double tax;
    @SerializedName(value = "Price_Sale")
    public double priceSale;
    @SerializedName(value = "Discount")
    public double discount;
    /**
     * Stored as a double, while setQuantity accepts only whole numbers; getQuantity returns the
     * double as stored.
     */
    @SerializedName(value = "Quantity")
    public double quantity = 0;
    @SerializedName(value = "Number")
    public int number = 0;
    @SerializedName(value = "Amount")
    public double amount;
    @SerializedName(value = "Sale_Date")
    public String saleDate;
    /**
     * An int flag rather than a boolean; getEatWith returns it unchanged.
     */
    @SerializedName(value = "Is_Eat_With")
    public int isEatWith = 0;
    @SerializedName(value = "Hour_Start")
    public int hourStart = 0;
    @SerializedName(value = "Minute_Start")
    public int minuteStart = 0;
    @SerializedName(value = "Hour_End")
    public int hourEnd = 0;
    @SerializedName(value = "Minute_End")
    public int minuteEnd = 0;
    @SerializedName(value = "Temp_Calculate")
    public int tempCalculate = 0;
    @SerializedName(value = "Quantity_At_Temp")
    public double quantityAtTemp = 0;
    @SerializedName(value = "Payment")
    public int payment = 0;
    @SerializedName(value = "Payment_Type")
    public String paymentType = "";
    @SerializedName(value = "Is_Invoice")
    public int isInvoice = 0;
    /**
     * Like the other Is_ and flag fields, this is an int rather than a boolean.
     */
    @SerializedName(value = "Printed")
    public int printed = 0;
    @SerializedName(value = "Ots_Ta")
    public int otsTa = 0;
    @SerializedName(value = "Is_Service")
    public int isService = 0;
    @SerializedName(value = "Note")
    public String note = "";
    @SerializedName(value = "User_Id")
    public String userId = "";
    @SerializedName(value = "Workstation_Id")
    public int workstationId = 0;
    @SerializedName(value = "Stop_Service")
    public int stopService = 0;
    @SerializedName(value = "Unit_Id")
    public String unitId = "";
    @SerializedName(value = "Is_Gift")
    public int isGift = 0;
    @SerializedName(value = "Amount_Point")
    public double amountPoint = 0;
    @SerializedName(value = "Is_Fc")
    public int isFc = 0;
    @SerializedName(value = "Promotion_Id")
    public String promotionId = "";
    @SerializedName(value = "Promotion_Name")
    public String promotionName = "";
    @SerializedName(value = "Package_Id")
    public String packageId = "";
    @SerializedName(value = "Fix")
    public int fix = 0;
    @SerializedName(value = "Cost_Price")
    public double costPrice = 0;
    @SerializedName(value = "End_Date")
    public String endDate;
    @SerializedName(value = "Is_Print_Label")
    public int isPrintLabel = 0;
    @SerializedName(value = "Is_Kit")
    public int isKit = 0;
    @SerializedName(value = "Is_Set")
    public int isSet = 0;
    @SerializedName(value = "Printed_Label")
    public int printedLabel = 0;
    @SerializedName(value = "Membership_Id")
    public String membershipId = "";
    @SerializedName(value = "Shift_Id")
    public double shiftId = 0;
    @SerializedName(value = "Tran_Id")
    public String tranId = "";
    /**
     * Bound to the key OrderCode, with no underscore, unlike the neighbouring keys.
     */
    @SerializedName(value = "OrderCode")
    public String orderCode = "";
    @SerializedName(value = "Pr_Key_Order")
    public double prKeyOrder = 0;
    @SerializedName(value = "Source_Fb_Id")
    public String sourceFbId = "";
    /**
     * Package-private with no accessor in this class; Gson still reads and writes it, and toString
     * prints it.
     */
    @SerializedName(value = "Distribute_Discount_Extra2")
    double distributeDiscountExtra2 = 0;
    @SerializedName(value = "Parent_Item_Id")
    public String parentItemId = "";
    @SerializedName(value = "Item_Id_Mapping")
    public String itemIdMapping = "";

    public String getItemId() {
        return itemId;
    }

    /**
     * Has no SerializedName, so Gson binds it to the key subQuantity, its own field name.
     */
    public double subQuantity = 0;

    /**
     * Widens the int argument into the double field; for example, 3 is stored as 3.0.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Order2.getDetailDescriptions joins these values for each line.
     */
    public String getDescription() {
        return description;
    }

    public double getQuantity() {
        return quantity;
    }

    public int getEatWith() {
        return isEatWith;
    }

    @Override
    public String toString() {
        // Labels mix m-prefixed and underscore forms of the JSON names; subQuantity is printed
        // under its own field name.
        return "SaleDetail{" +
                "mIdValue=" + idValue +
                ", mPr_Key=" + prKey +
                ", mFr_Key=" + frKey +
                ", mList_Order=" + listOrder +
                ", mItemId='" + itemId + '\'' +
                ", mDescription='" + description + '\'' +
                ", mPriceORG=" + priceOrg +
                ", mTax=" + tax +
                ", mPriceSale=" + priceSale +
                ", mDiscount=" + discount +
                ", mQuantity=" + quantity +
                ", mNumber=" + number +
                ", mAmount=" + amount +
                ", mSaleDate='" + saleDate + '\'' +
                ", mIsEatWith=" + isEatWith +
                ", mHourStart=" + hourStart +
                ", mMinuteStart=" + minuteStart +
                ", mHourEnd=" + hourEnd +
                ", mMinuteEnd=" + minuteEnd +
                ", mTempCalculate=" + tempCalculate +
                ", mQuantityAtTemp=" + quantityAtTemp +
                ", mPayment=" + payment +
                ", mPaymentType='" + paymentType + '\'' +
                ", mIsInvoice=" + isInvoice +
                ", mPrinted=" + printed +
                ", mOtsTa=" + otsTa +
                ", mIsService=" + isService +
                ", mNote='" + note + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mWorkstationId=" + workstationId +
                ", mStopService=" + stopService +
                ", mUnitId='" + unitId + '\'' +
                ", mIsGift=" + isGift +
                ", mAmountPoint=" + amountPoint +
                ", mIsFc=" + isFc +
                ", mPromotionId='" + promotionId + '\'' +
                ", mPromotionName='" + promotionName + '\'' +
                ", mPackageId='" + packageId + '\'' +
                ", mFix=" + fix +
                ", mCostPrice=" + costPrice +
                ", mEndDate='" + endDate + '\'' +
                ", mIsPrintLabel=" + isPrintLabel +
                ", mIsKit=" + isKit +
                ", mIsSet=" + isSet +
                ", mPrintedLabel=" + printedLabel +
                ", mMembershipId='" + membershipId + '\'' +
                ", mShiftId=" + shiftId +
                ", mTranId='" + tranId + '\'' +
                ", mOrderCode='" + orderCode + '\'' +
                ", mPrKeyOrder=" + prKeyOrder +
                ", mSourceFbId='" + sourceFbId + '\'' +
                ", mDistributeDiscountExtra2=" + distributeDiscountExtra2 +
                ", mParentItemId='" + parentItemId + '\'' +
                ", mItemIdMapping='" + itemIdMapping + '\'' +
                ", subQuantity=" + subQuantity +
                '}';
    }

}
