/*
 * Sort key for the order queue.
 */
package com.norrevik.controllerorder.util;

import com.norrevik.controllerorder.model.Order2;

import java.util.Comparator;

/**
 * Orders the queue by the bill's IdValue, smallest first. The till's IdValue grows with each
 * bill, so this keeps the oldest order on top; equal values (a split order and its copy) keep
 * their relative place because Collections.sort is stable.
 */
public class AmountComparator {

    /**
     * Double.compare orders NaN and -0.0 consistently; e.g. IdValues 12 and 15 give a negative
     * result, so 12 sorts first.
     */
    public static final Comparator<Order2> byAmount = (first, second) -> Double.compare(first.getIdValue(), second.getIdValue());
}
