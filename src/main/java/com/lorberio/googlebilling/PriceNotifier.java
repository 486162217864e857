/*
 * Forwards price events from the manager to every listener in priceListeners, always on the main
 * thread.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public class PriceNotifier extends PriceListener {

    private final BillingManager manager;

    public PriceNotifier(BillingManager manager, boolean developerMode) {
        super(developerMode);
        this.manager = manager;
    }

    @Override
    public void onPriceFailed(BillingResult error) {
        // priceRequesting is cleared at once on the calling thread, before the post, so a refresh
        // started meanwhile begins a new request; the set is emptied after notifying, so each
        // waiter gets one final answer.
        BillingManager.setPriceRequesting(manager, false);
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final PriceListener l : BillingManager.getPriceListeners(manager)) {
                l.onPriceFailed(error);
            }
            BillingManager.getPriceListeners(manager).clear();
        });
    }

    @Override
    public void onPriceResult(final BillingResult subscriptionResult, final BillingResult inAppResult) {
        // A null result for either type means both of that type's queries succeeded.
        BillingManager.setPriceRequesting(manager, false);
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final PriceListener l : BillingManager.getPriceListeners(manager)) {
                l.onPriceResult(subscriptionResult, inAppResult);
            }
            BillingManager.getPriceListeners(manager).clear();
        });

    }
    @Override
    public void onPriceQueryStart() {
        // Start events leave the set intact, so these listeners still receive the final result or
        // failure.
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final PriceListener l : BillingManager.getPriceListeners(manager)) {
                l.onPriceQueryStart();
            }
        });
    }

    @Override
    public void onPriceRequestStart() {
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final PriceListener l : BillingManager.getPriceListeners(manager)) {
                l.onPriceRequestStart();
            }
        });
    }
}
