/*
 * Fans the result of connectClient out to every listener queued by ensureConnected. Each event is
 * posted to the main thread, where each queued listener hears it once and the set is then emptied,
 * so a later connection starts with only its own waiters.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public class ConnectNotifier implements ConnectListener {

    private final BillingManager manager;

    public ConnectNotifier(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReady() {
        // mainHandler runs on the main thread
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final ConnectListener l : BillingManager.getConnectListeners(manager)) {
                l.onReady();
            }
            BillingManager.getConnectListeners(manager).clear();
        });
    }

    @Override
    public void onFailure(final BillingResult result) {
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final ConnectListener l : BillingManager.getConnectListeners(manager)) {
                l.onFailure(result);
            }
            BillingManager.getConnectListeners(manager).clear();
        });
    }
}
