/*
 * Holds one sale header as Gson maps it from JSON, with each field bound to the key in its
 * SerializedName annotation. The class has a no-argument constructor, so fields whose key is
 * absent keep their initial values, such as "" for most strings and 1 for exchangeRate. The
 * embedded order data comes either straight from the OrderPos key or, on demand, from parsing the
 * JSON string in foodbookOrderData. parseOrderPos unifies the two sources and caches the result,
 * and toString lists every field for logging.
 */
package com.norrevik.controllerorder.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.util.Logger;

public class Sale {
    @SerializedName(value = "IdValue")
    public String idValue = "0";
    @SerializedName(value = "Pr_Key")
    public double prKey;
    @SerializedName(value = "Tran_Id")
    public String tranId = "";
    @SerializedName(value = "Tran_No")
    public String tranNo = "";
    @SerializedName(value = "Tran_No_Temp")
    public int tranNoTemp = 0;
    @SerializedName(value = "Tran_Date")
    public String tranDate;
    @SerializedName(value = "Tran_Date_Orig")
    public String tranDateOrig;
    @SerializedName(value = "Area_Id")
    public String areaId = "";
    @SerializedName(value = "Dinner_Table_Id")
    public String dinnerTableId = "";
    @SerializedName(value = "Customer_Id")
    public String customerId = "";
    /**
     * Has no initial value, so an absent Status key leaves it at 0.
     */
    @SerializedName(value = "Status")
    public int status;
    @SerializedName(value = "Discount_Extra")
    public double discountExtra = 0;
    @SerializedName(value = "Service_Charge")
    public double serviceCharge = 0;
    @SerializedName(value = "Get_Amount")
    public double amountReceived = 0;
    @SerializedName(value = "Return_Amount")
    public double returnAmount = 0;
    @SerializedName(value = "Vat")
    public double vat = 0;
    @SerializedName(value = "Date_Last")
    public String dateLast;
    @SerializedName(value = "Hour_Last")
    public int hourLast = 0;
    @SerializedName(value = "Minute_Last")
    public int minuteLast = 0;
    @SerializedName(value = "Shift_Id")
    public double shiftId = 0;
    @SerializedName(value = "Membership_Id")
    public String membershipId = "";
    @SerializedName(value = "Membership_Type_Id")
    public String membershipTypeId = "";
    @SerializedName(value = "Number_People")
    public int numberPeople = 0;
    @SerializedName(value = "Number_Female")
    public int numberFemale = 0;
    @SerializedName(value = "Number_Male")
    public int numberMale = 0;
    @SerializedName(value = "User_Id")
    public String userId = "";
    @SerializedName(value = "Workstation_Id")
    public int workstationId = 0;
    @SerializedName(value = "Vat_Sign")
    public String vatSign = "";
    @SerializedName(value = "Vat_Tran_No")
    public String vatTranNo = "";
    @SerializedName(value = "Vat_Customer_Name")
    public String vatCustomerName = "";
    @SerializedName(value = "Vat_Tax_Code")
    public String vatTaxCode = "";
    @SerializedName(value = "Vat_Customer_Address")
    public String vatCustomerAddress = "";
    @SerializedName(value = "Vat_Content")
    public String vatContent = "";
    @SerializedName(value = "Vat_Company_Name")
    public String vatCompanyName = "";
    @SerializedName(value = "Vat_Payment_Method")
    public String vatPaymentMethod = "";
    @SerializedName(value = "Coupon_Count")
    public int couponCount = 0;
    @SerializedName(value = "Coupon_Amount")
    public double couponAmount = 0;
    @SerializedName(value = "Currency_Type_Id")
    public String currencyTypeId = "";
    /**
     * Starts at 1 rather than 0, unlike the other numeric fields.
     */
    @SerializedName(value = "Exchange_Rate")
    public double exchangeRate = 1d;
    @SerializedName(value = "Note")
    public String note = "";
    @SerializedName(value = "Payment_Status")
    public String paymentStatus = "";
    @SerializedName(value = "Is_Temp")
    public int isTemp = 0;
    @SerializedName(value = "Room_Id")
    public String roomId = "";
    @SerializedName(value = "Pr_Key_Ht_Folio")
    String prKeyHtFolio = "";
    @SerializedName(value = "Amount_Discount_Extra2")
    public double amountDiscountExtra2 = 0;
    @SerializedName(value = "Pr_Key_Bookings")
    public double prKeyBookings = 0;
    @SerializedName(value = "Address_Delivery")
    public String addressDelivery = "";
    @SerializedName(value = "Card_Info_Code")
    public String cardInfoCode = "";
    @SerializedName(value = "Deposit_Amount")
    public double depositAmount = 0;
    @SerializedName(value = "Mebership_Birthday")
    public int membershipBirthday = 0;
    @SerializedName(value = "Mebership_Voucher")
    public int membershipVoucher = 0;
    @SerializedName(value = "Amount_Point")
    public double amountPoint = 0;
    @SerializedName(value = "Shift_Charge")
    public double shiftCharge = 0;
    @SerializedName(value = "Print_Count")
    public int printCount = 0;
    /**
     * Package-private; Order2 reads it directly to check that order data exists before calling
     * parseOrderPos. An empty value makes parseOrderPos return null.
     */
    @SerializedName(value = "Foodbook_Order_Data")
    String foodbookOrderData = "";
    @SerializedName(value = "Extra_Id_1")
    public String extraId1 = "";
    /**
     * Order2.getOrderTypeCode prefers this over the bill's sourceFbId whenever it is non-empty.
     */
    @SerializedName(value = "Extra_Id_2")
    public String extraId2 = "";
    @SerializedName(value = "Source_Fb_Id")
    public String sourceFbId = "";
    @SerializedName(value = "Last_Version")
    public String lastVersion = "";
    @SerializedName(value = "InvRef")
    public String invRef = "";
    @SerializedName(value = "Session_Id")
    public int sessionId = 0;
    @SerializedName(value = "Station_Code")
    public String stationCode = "";
    @SerializedName(value = "MachineId")
    public int machineId = 0;
    @SerializedName(value = "Sale_Sign")
    public double saleSign = 0;
    @SerializedName(value = "Workstation_Name")
    public String workstationName = "";

    @SerializedName(value = "OrderPos")
    OrderRequest orderPos;

    /**
     * Returns the cached orderPos if there is one; otherwise parses foodbookOrderData with a new
     * Gson instance and stores the result. An empty string returns null without parsing. A parse
     * error prints the stack trace and returns null, and orderPos stays null, so the next call
     * tries again. If the JSON yields null, the debug log line throws, and the same catch turns
     * that into a null result.
     */
    public OrderRequest parseOrderPos() {
        if (orderPos == null) {
            if (TextUtils.isEmpty(foodbookOrderData)) {
                return null;
            }
            try {
                orderPos = new Gson().fromJson(foodbookOrderData, OrderRequest.class);
                Logger.debug("Order", "Order type " + orderPos.getOrderType());
                return orderPos;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return orderPos;
    }

    @Override
    public String toString() {
        // Labels use an m prefix with the JSON names rather than the field names; for example,
        // amountReceived prints as mGetAmount. orderPos prints only if it is already set, so this
        // call never triggers parsing.
        return "Sale{" +
                "mIdValue='" + idValue + '\'' +
                ", mPrKey=" + prKey +
                ", mTranId='" + tranId + '\'' +
                ", mTranNo='" + tranNo + '\'' +
                ", mTranNoTemp=" + tranNoTemp +
                ", mTranDate='" + tranDate + '\'' +
                ", mTranDateOrig='" + tranDateOrig + '\'' +
                ", mAreaId='" + areaId + '\'' +
                ", mDinnerTableId='" + dinnerTableId + '\'' +
                ", mCustomerId='" + customerId + '\'' +
                ", mStatus=" + status +
                ", mDiscountExtra=" + discountExtra +
                ", mServiceCharge=" + serviceCharge +
                ", mGetAmount=" + amountReceived +
                ", mReturnAmount=" + returnAmount +
                ", mVat=" + vat +
                ", mDateLast='" + dateLast + '\'' +
                ", mHourLast=" + hourLast +
                ", mMinuteLast=" + minuteLast +
                ", mShiftId=" + shiftId +
                ", mMembershipId='" + membershipId + '\'' +
                ", mMembershipTypeId='" + membershipTypeId + '\'' +
                ", mNumberPeople=" + numberPeople +
                ", mNumberFemale=" + numberFemale +
                ", mNumberMale=" + numberMale +
                ", mUserId='" + userId + '\'' +
                ", mWorkstationId=" + workstationId +
                ", mVatSign='" + vatSign + '\'' +
                ", mVatTranNo='" + vatTranNo + '\'' +
                ", mVatCustomerName='" + vatCustomerName + '\'' +
                ", mVatTaxCode='" + vatTaxCode + '\'' +
                ", mVatCustomerAddress='" + vatCustomerAddress + '\'' +
                ", mVatContent='" + vatContent + '\'' +
                ", mVatCompanyName='" + vatCompanyName + '\'' +
                ", mVatPaymentMethod='" + vatPaymentMethod + '\'' +
                ", mCouponCount=" + couponCount +
                ", mCouponAmount=" + couponAmount +
                ", mCurrencyTypeId='" + currencyTypeId + '\'' +
                ", mExchangeRate=" + exchangeRate +
                ", mNote='" + note + '\'' +
                ", mPaymentStatus='" + paymentStatus + '\'' +
                ", mIsTemp=" + isTemp +
                ", mRoomId='" + roomId + '\'' +
                ", mPrKeyHtFolio='" + prKeyHtFolio + '\'' +
                ", mAmountDiscountExtra2=" + amountDiscountExtra2 +
                ", mPrKeyBookings=" + prKeyBookings +
                ", mAddressDelivery='" + addressDelivery + '\'' +
                ", mCardInfoCode='" + cardInfoCode + '\'' +
                ", mDepositAmount=" + depositAmount +
                ", mMebershipBirthday=" + membershipBirthday +
                ", mMebershipVoucher=" + membershipVoucher +
                ", mAmountPoint=" + amountPoint +
                ", mShiftCharge=" + shiftCharge +
                ", mPrintCount=" + printCount +
                ", mFoodbookOrderData='" + foodbookOrderData + '\'' +
                ", mExtraId1='" + extraId1 + '\'' +
                ", mExtraId2='" + extraId2 + '\'' +
                ", mSourceFbId='" + sourceFbId + '\'' +
                ", mLast_ersion='" + lastVersion + '\'' +
                ", mInvRef='" + invRef + '\'' +
                ", mSessionId=" + sessionId +
                ", mStationCode='" + stationCode + '\'' +
                ", mMachineId=" + machineId +
                ", mSaleSign=" + saleSign +
                ", mWorkstation_Name='" + workstationName + '\'' +
                ", orderPos=" + orderPos +
                '}';
    }

}
