package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public abstract class PriceListener {

    public boolean enabled;

    public PriceListener(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void onSetupFinished(BillingResult billingResult);

    public abstract void onServiceDisconnected();

    public abstract void onPurchasesUpdated(BillingResult billingResult, BillingResult secondResult);

    public abstract void onConnectionClosed();
}
