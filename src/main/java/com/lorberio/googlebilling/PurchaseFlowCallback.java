/*
 * Continues launchPurchase once the client is connected: it queries the details of the product ids
 * config lists for the sku, lets config pick which details to use, and then starts the purchase or
 * shows the error dialog. The first picked details are the product to buy, and an optional second
 * one is the subscription it replaces.
 */
package com.lorberio.googlebilling;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

public class PurchaseFlowCallback implements ConnectListener {

    private final BillingManager manager;
    private final String sku;
    private final PurchaseListener listener;
    private final Activity activity;
    private final String productId;
    /**
     * Passed on as startPurchase's offerKeys, the tags used to pick a base plan.
     */
    private final String[] offerTokens;

    public PurchaseFlowCallback(BillingManager manager, String sku,
                                PurchaseListener listener, Activity activity,
                                String productId, String[] offerTokens) {
        this.manager = manager;
        this.sku = sku;
        this.listener = listener;
        this.activity = activity;
        this.productId = productId;
        this.offerTokens = offerTokens;
    }

    @Override
    public void onFailure(BillingResult error) {
        // Action 1 marks a connection failure in the error dialog.
        BillingManager.showErrorDialogFor(manager, activity, error, 1);
    }

    @Override
    public void onReady() {
        BillingManager.getConfig(manager).onQueryDetail();
        manager.queryProductDetails(BillingManager.getConfig(manager).getProductIdsToQuery(sku), (result, detailsResult) -> {
            if (result.getResponseCode() == 0) {
                try {
                    // A successful query closes the error dialog if one exists.
                    if (BillingManager.getDialog(manager) != null)
                        BillingManager.getDialog(manager).dismiss();
                } catch (Exception ignored) {
                }
                ProductDetails[] details = BillingManager.getConfig(manager).selectDetails(sku, detailsResult.getProductDetailsList());
                if (details != null && details.length > 0 && details[0] != null) {
                    // The listener is stored before the flow starts, so onPurchasesUpdated can
                    // deliver this flow's outcome to it.
                    BillingManager.setPurchaseCallback(manager, listener);
                    ProductDetails oldDetails = details.length > 1 ? details[1] : null;
                    BillingManager.startPurchaseFor(manager, activity, details[0], oldDetails,
                            productId, offerTokens);
                } else {
                    // Code 4 is ITEM_UNAVAILABLE; this case and a failed query both show the
                    // dialog with action 2.
                    BillingResult missingResult = BillingResult.newBuilder()
                            .setResponseCode(4)
                            .setDebugMessage("Requested product was not returned by Google Play")
                            .build();
                    BillingManager.showErrorDialogFor(manager, activity, missingResult, 2);
                }
            } else {
                BillingManager.showErrorDialogFor(manager, activity, result, 2);
            }
            // config is told the query result in every case, after the dialog or the launch.
            BillingManager.getConfig(manager).onQueryDetailResult(result);
        });
    }
}
