package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public interface ConnectListener {
    /**
     * Callbacks for the two outcomes of connecting; a failure carries its BillingResult.
     */
    void onReady();

    void onFailure(BillingResult result);
}
