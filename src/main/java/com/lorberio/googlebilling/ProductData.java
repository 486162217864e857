package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorberio.googlebilling.bean.AppProductDetails;
import com.lorberio.googlebilling.bean.AppPurchase;
import com.lorberio.googlebilling.bean.AppPurchaseHistoryRecord;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import reminder.ReminderTimeUtils;

/**
 * Per-product-type view of purchases and product details, mirrored to productCache. Keys are
 * suffixed with the type, so subs and inapp data never share a cache entry.
 */
public class ProductData {
    public String productType;
    public ProductCache productCache;

    public ConcurrentHashMap<String, AppProductDetails> productDetailsMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, AppPurchaseHistoryRecord> purchaseHistoryMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, AppPurchase> purchaseMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, AppPurchase> purchaseRecordMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, AppPurchase> foreverPurchaseMap = new ConcurrentHashMap<>();

    public ProductData(String productType, ProductCache productCache) {
        this.productType = productType;
        this.productCache = productCache;
        setPurchases(loadPurchases("billing_sdk_purchase"));
        setPurchaseRecords(loadPurchases("billing_sdk_purchase_record"));
        // Only in-app data has a forever list; subscriptions never load or save one.
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            List loadPurchasesForever = loadPurchases("billing_sdk_purchase_forever");
            setForeverPurchases(loadPurchasesForever);
        }
        addHistoryRecords(loadPurchaseHistory());
        addProductDetails(loadProductDetails());
    }

    /**
     * Any type other than SUBS is suffixed "_inapp", e.g. "billing_sdk_purchase" becomes
     * "billing_sdk_purchase_inapp".
     */
    public final String suffixedKey(String base) {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? base + "_subs" : base + "_inapp";
    }

    public void addPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                // Purchases without an order id are skipped, because the maps are keyed by it and
                // ConcurrentHashMap rejects null keys.
                if (purchase != null && purchase.getOrderId() != null) {
                    String orderId = purchase.getOrderId();
                    purchaseMap.put(orderId, new AppPurchase(purchase));
                    // State 1 is PURCHASED in Play Billing; pending purchases stay only in
                    // purchaseMap.
                    if (purchase.getPurchaseState() == 1) {
                        purchaseRecordMap.put(orderId, new AppPurchase(purchase));
                        // In-app purchases completed more than 7 days ago are also kept as forever
                        // purchases. These two maps only grow here; nothing is removed.
                        if (BillingClient.ProductType.INAPP.equals(productType) && (System.currentTimeMillis() - purchase.getPurchaseTime() > ReminderTimeUtils.daysToMillis(7))) {
                            foreverPurchaseMap.put(orderId, new AppPurchase(purchase));
                        }
                    }
                }
            }
        }
    }

    public void addProductDetails(List<AppProductDetails> list) {
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                AppProductDetails next = (AppProductDetails) iterator.next();
                if (next != null) {
                    productDetailsMap.put(next.getProductId(), next);
                }
            }
        }
    }

    /**
     * A null list keeps the current entries, while any non-null list, even an empty one, replaces
     * them. Only purchased entries (state 1) are kept.
     */
    public void setForeverPurchases(List<AppPurchase> list) {
        if (list != null) {
            foreverPurchaseMap.clear();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                AppPurchase next = (AppPurchase) iterator.next();
                if (next != null && next.getPurchaseState() == 1) {
                    foreverPurchaseMap.put(next.getOrderId(), next);
                }
            }
        }
    }

    public void addHistoryRecords(List<AppPurchaseHistoryRecord> list) {
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                AppPurchaseHistoryRecord next = (AppPurchaseHistoryRecord) iterator.next();
                if (next != null) {
                    purchaseHistoryMap.put(next.getPurchaseToken(), next);
                }
            }
        }
    }

    /**
     * Same replace rule as setForeverPurchases, but entries in any state are kept.
     */
    public void setPurchases(List<AppPurchase> list) {
        if (list != null) {
            purchaseMap.clear();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                AppPurchase next = (AppPurchase) iterator.next();
                if (next != null) {
                    purchaseMap.put(next.getOrderId(), next);
                }
            }
        }
    }

    public void setPurchaseRecords(List<AppPurchase> list) {
        if (list != null) {
            purchaseRecordMap.clear();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                AppPurchase next = (AppPurchase) iterator.next();
                if (next != null && next.getPurchaseState() == 1) {
                    purchaseRecordMap.put(next.getOrderId(), next);
                }
            }
        }
    }

    /**
     * Unlike the set methods, this clears the map even when the list is null.
     */
    public void replaceProductDetails(List<ProductDetails> list) {
        productDetailsMap.clear();
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ProductDetails next = (ProductDetails) iterator.next();
                if (next != null) {
                    productDetailsMap.put(next.getProductId(), new AppProductDetails(next));
                }
            }
        }
    }

    /**
     * Clears only purchaseMap; the record and forever maps keep their entries. A null list leaves
     * everything unchanged.
     */
    public void resetPurchases(List<Purchase> list) {
        if (list != null) {
            purchaseMap.clear();
            addPurchases(list);
        }
    }

    public ArrayList loadProductDetails() {
        String key = suffixedKey("billing_sdk_product_details");
        return (ArrayList) productCache.readData(key, new TypeToken<ArrayList<AppProductDetails>>() {}.getType());

    }

    public ArrayList loadPurchases(String fileName) {
        String key = suffixedKey(fileName);
        return (ArrayList) productCache.readData(key, new TypeToken<ArrayList<AppPurchase>>() {}.getType());
    }

    public ArrayList loadPurchaseHistory() {
        String key = suffixedKey("billing_sdk_purchase_history");
        return (ArrayList) productCache.readData(key, new TypeToken<ArrayList<AppPurchaseHistoryRecord>>() {}.getType());
    }

    public void saveProductDetails() {
        // Copies the values so the cache receives a snapshot of the concurrent map.
        ArrayList callbackList = new ArrayList<>(productDetailsMap.values());
        String key = suffixedKey("billing_sdk_product_details");
        productCache.writeData(key, callbackList);
    }

    public void savePurchases() {
        productCache.writeData(suffixedKey("billing_sdk_purchase"), new ArrayList<>(purchaseMap.values()));
        productCache.writeData(suffixedKey("billing_sdk_purchase_record"), new ArrayList<>(purchaseRecordMap.values()));
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            productCache.writeData(suffixedKey("billing_sdk_purchase_forever"), new ArrayList<>(foreverPurchaseMap.values()));
        }
    }
}
