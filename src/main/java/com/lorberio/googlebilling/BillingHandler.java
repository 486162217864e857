package com.lorberio.googlebilling;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * App callbacks of the product-id based billing entry points ({@link BillingManager#init}): which
 * products exist, and what to do with the purchases and details Play returns.
 */
public abstract class BillingHandler {

    public abstract int getNetworkErrorResId();

    public abstract void onException(Exception e);

    public abstract List<String> provideSubsProductIds();

    public abstract List<String> provideInAppProductIds();

    public abstract boolean isDebugMode();

    public abstract void onBillingDisconnected();

    public abstract void onInAppPurchasesResult(Context context, List<String> inAppProductIds, boolean isRestore,
                                                BillingResult billingResult, List<Purchase> purchasesList);

    public abstract boolean isConsumableProduct(String... productIds);

    /**
     * Element 0 is the product to buy, element 1 the owned product it replaces (or null).
     */
    public abstract ProductDetails[] getUpgradeProductDetails(String productId, List<ProductDetails> productDetailsList);

    public abstract void onSubsPurchasesResult(Context context, List<String> subsProductIds, boolean isRestore,
                                               BillingResult billingResult, List<Purchase> purchasesList);

    public abstract void onPurchaseHistoryResult(BillingResult billingResult, List<PurchaseHistoryRecord> list);

    public abstract void onBillingResult(BillingResult billingResult);

    public abstract void onConsumeResult(BillingResult billingResult, String... productIds);

    public abstract void onPurchaseFailed(String... productIds);

    public abstract void onInAppSkuDetailsLoaded(List<AppSkuDetails> appSkuDetails);

    public abstract void onSubsSkuDetailsLoaded(List<AppSkuDetails> appSkuDetails);

    public abstract ArrayList<String> getQueryProductIds(String productId);

    public abstract boolean isNetworkAvailable();

    public abstract void onPurchaseSuccess(String... productIds);
}
