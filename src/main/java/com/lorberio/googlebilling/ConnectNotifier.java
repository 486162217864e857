package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public class ConnectNotifier implements ConnectListener {

    private final BillingManager manager;

    public ConnectNotifier(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected() {
        // mainHandler runs on the main thread
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final ConnectListener l : BillingManager.getConnectListeners(manager)) {
                l.onConnected();
            }
            BillingManager.getConnectListeners(manager).clear();
        });
    }

    @Override
    public void onConnectFailed(final BillingResult result) {
        BillingManager.getMainHandler(manager).post(() -> {
            // notify all listeners
            for (final ConnectListener l : BillingManager.getConnectListeners(manager)) {
                l.onConnectFailed(result);
            }
            BillingManager.getConnectListeners(manager).clear();
        });
    }
}
