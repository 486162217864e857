/*
 * Runs the price request once the client is connected: it resets config, announces the query
 * start, then, on the executor, fires the subscription and one-time queries and waits for their
 * four reports. Each type's result is null on success or holds its first error, and the pair goes
 * to the manager's PriceNotifier. A failed connection becomes onPriceFailed.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class PriceRequestCallback implements ConnectListener {
    private final boolean forceRefresh;
    private final BillingManager manager;
    public PriceRequestCallback(BillingManager manager, boolean forceRefresh) {
        this.manager = manager;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onReady() {
        BillingManager.getConfig(manager).reset();
        BillingManager.getPriceListener(manager).onPriceQueryStart();
        manager.executor.execute(() -> {
            // Each query listener counts down twice: once for purchases, once for product details
            CountDownLatch latch = new CountDownLatch(4);
            final AtomicReference<BillingResult> subsQueryResultRef = new AtomicReference<>();
            final AtomicReference<BillingResult> inAppQueryResultRef = new AtomicReference<>();

            // forceRefresh is passed on as isFromUserAction for both queries.
            BillingManager.querySubscriptionsFor(manager, forceRefresh,
                    new SubsQueryCallback(this, latch, subsQueryResultRef));

            manager.queryInAppPurchases(forceRefresh, new InAppQueryCallback(this, latch, inAppQueryResultRef));
            try {
                // After 30 seconds, a type that has not yet recorded an error gets code -3
                // (SERVICE_TIMEOUT); a type that already failed keeps its own error.
                if (!latch.await(30, TimeUnit.SECONDS)) {
                    BillingResult timeout = BillingResult.newBuilder().setResponseCode(-3)
                            .setDebugMessage("Billing query timed out")
                            .build();
                    subsQueryResultRef.compareAndSet(null, timeout);
                    inAppQueryResultRef.compareAndSet(null, timeout);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then records code 6 with the exception's name for
                // each type without an error yet.
                Thread.currentThread().interrupt();
                BillingResult error = BillingManager.buildErrorResultFor(manager, e);
                subsQueryResultRef.compareAndSet(null, error);
                inAppQueryResultRef.compareAndSet(null, error);
            }
            BillingManager.getPriceListener(manager).onPriceResult(subsQueryResultRef.get(), inAppQueryResultRef.get());
        });
    }

    @Override
    public void onFailure(BillingResult error) {
        BillingManager.getPriceListener(manager).onPriceFailed(error);
    }
}
