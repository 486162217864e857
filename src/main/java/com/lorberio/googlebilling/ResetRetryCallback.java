/*
 * Connection callback used by startConnection: on success it sets the manager's retryDelayMs to 0
 * on the main thread, and it ignores a failed connection.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public class ResetRetryCallback implements ConnectListener {

    private final BillingManager manager;

    public ResetRetryCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReady() {
        BillingManager.getMainHandler(manager).post(() -> BillingManager.setRetryDelayMs(manager, 0));
    }

    @Override
    public void onFailure(BillingResult billingResult) {

    }
}
