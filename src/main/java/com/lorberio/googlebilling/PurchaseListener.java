package com.lorberio.googlebilling;

import java.util.List;

// SDK 内部事件接口
public interface PurchaseListener {

    void onBillingError();

    void onServiceDisconnected();


    void onPurchasesLoaded(List<String> purchases, String source, String productType);

    /**
     * A default no-op, so listeners that only care about purchases need not override it.
     */
    default void onProductsLoaded(List<String> products, String source, String productType) {
    }
}
