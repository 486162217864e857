package com.lorberio.googlebilling;

import com.android.billingclient.api.j_2;

public abstract class PriceListener {

    public boolean enabled;

    public PriceListener(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void onSetupFinished(j_2 billingResult);

    public abstract void onServiceDisconnected();

    public abstract void onPurchasesUpdated(j_2 billingResult, j_2 secondResult);

    public abstract void onConnectionClosed();
}
