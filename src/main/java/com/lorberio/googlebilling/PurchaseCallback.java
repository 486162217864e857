package com.lorberio.googlebilling;

import java.util.List;

/**
 * Outcome of a purchase started with {@link BillingManager#launchBillingFlow(android.app.Activity, String, PurchaseCallback, String, String...)}.
 */
public interface PurchaseCallback {

    void onPurchaseSuccess(List<String> productIds);

    void onPurchasePending(List<String> productIds);

    void onPurchaseCanceled();
}
