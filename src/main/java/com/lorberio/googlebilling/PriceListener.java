/*
 * Abstract callback set for price queries: subclasses receive request-start, query-start, result
 * and failure events, and each instance carries a public enabled flag set at construction and
 * writable afterwards.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public abstract class PriceListener {

    public boolean enabled;

    public PriceListener(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void onPriceFailed(BillingResult billingResult);

    public abstract void onPriceRequestStart();

    public abstract void onPriceResult(BillingResult billingResult, BillingResult secondResult);

    public abstract void onPriceQueryStart();
}
