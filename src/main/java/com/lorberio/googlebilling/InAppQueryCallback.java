/*
 * Counts one-time query reports toward the latch shared with PriceRequestCallback: every report,
 * success or failure, counts down once. A failure is stored only if none is stored yet, so the
 * first error wins, and a null reference means both one-time queries succeeded.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class InAppQueryCallback implements QueryListener {

    private final PriceRequestCallback request;
    private final CountDownLatch latch;
    private final AtomicReference<BillingResult> reference;

    public InAppQueryCallback(PriceRequestCallback request, CountDownLatch latch, AtomicReference<BillingResult> reference) {
        this.request = request;
        this.latch = latch;
        this.reference = reference;
    }

    @Override
    public void onBillingResult(int queryType, BillingResult error) {
        reference.compareAndSet(null, error);
        latch.countDown();
    }

    @Override
    public void onErrorCode(int queryType) {
        latch.countDown();
    }
}
