/*
 * Builds a queue entry from a till order: buildIdValue first derives the numeric IdValue, which is
 * then copied into the sale (as text), every sale line and the bill, so all parts share one key.
 * Each SaleDetail becomes a SaleDetail2 carrying the item, quantity, price, start time and the
 * order's transaction id and code. The sale and lines are wired into a SaleBill, and the bill into
 * an Order2 that also carries status, tag number and total quantity.
 */
package com.norrevik.controllerorder.util;

import android.text.TextUtils;

import com.norrevik.controllerorder.model.Order;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.Sale;
import com.norrevik.controllerorder.model.SaleBill;
import com.norrevik.controllerorder.model.SaleDetail;
import com.norrevik.controllerorder.model.SaleDetail2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Turns an Android till's Order into a queue entry. The entry is manual, so its type and order code come
 * from the order's own order_type and order_code rather than from a sale's order data.
 */
public class OrderConverter {

    /**
     * Shared across threads; updateAndGet makes each fresh value strictly greater than the last,
     * even for two calls in the same millisecond.
     */
    private static final AtomicLong lastFreshIdValue = new AtomicLong();

    /**
     * Lines become the bill's sale details, number becomes the tag number, the transaction id's
     * last five characters (or the whole id when shorter) become the transaction number, and the
     * IdValue, the queue's duplicate key, comes from the transaction id (see buildIdValue).
     */
    public static Order2 convertOrder(Order order) {
        double idValue = buildIdValue(order.getTranId());

        Sale sale = new Sale();
        // String.valueOf of a double keeps the decimal part, e.g. 12345 becomes "12345.0".
        sale.idValue = String.valueOf(idValue);
        sale.tranId = order.getTranId();
        sale.tranNo = TextUtils.isEmpty(order.getShortTranId()) ? order.getTranId() : order.getShortTranId();

        ArrayList<SaleDetail2> details = new ArrayList<>();
        for (SaleDetail detail : order.getSaleDetails()) {
            SaleDetail2 line = new SaleDetail2();
            line.idValue = idValue;
            line.itemId = detail.getItemId();
            line.description = detail.getItemName();
            line.quantity = detail.getQuantity();
            line.priceSale = detail.getPrice();
            line.hourStart = detail.getHour();
            line.minuteStart = detail.getMinute();
            line.tranId = order.getTranId();
            line.orderCode = order.getOrderCode();
            details.add(line);
        }

        SaleBill bill = new SaleBill();
        bill.idValue = idValue;
        bill.setSale(sale);
        bill.setSaleDetails(details);

        Order2 converted = new Order2();
        converted.manual = true;
        converted.orderType = order.getOrderType();
        converted.orderCode = order.getOrderCode();
        converted.tranId = order.getTranId();
        converted.setStatus(order.status);
        converted.setTagNumber(order.getNumber());
        converted.setQuantity(order.getTotalQuantity());
        converted.setBill(bill);
        return converted;
    }

    /**
     * The digits of the transaction id (the last 15, which a double holds exactly), so the same
     * order sent twice is dropped as a duplicate and later transactions sort after earlier ones,
     * e.g. "TX0012345" gives 12345. An id without a nonzero number gets a fresh value: the current
     * time in ms, raised past the last one given so no two are equal.
     */
    static double buildIdValue(String tranId) {
        String digits = tranId == null ? "" : tranId.replaceAll("[^0-9]", "");
        // Keeps the last 15 digits, e.g. the 19 digits "1234567890123456789" become
        // "567890123456789"; 15 digits stay below 2^53, so the double is exact and parseLong
        // cannot overflow.
        if (digits.length() > 15)
            digits = digits.substring(digits.length() - 15);
        // All-zero digits such as "TX000" parse to 0 and fall through to the fresh value.
        if (!digits.isEmpty() && Long.parseLong(digits) > 0)
            return Long.parseLong(digits);
        long now = System.currentTimeMillis();
        // e.g. now 1000 after a last value of 1000 yields 1001; a later now of 1500 yields 1500.
        return lastFreshIdValue.updateAndGet(last -> Math.max(now, last + 1));
    }
}
