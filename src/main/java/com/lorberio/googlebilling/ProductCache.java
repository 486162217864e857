/*
 * Keeps purchase, purchase-history and product-detail data for two product types, "subs" and
 * "inapp", each in its own ProductData, and derives subscription and one-time purchase states from
 * them. Lookups filter one ProductData map by product id, and the state resolvers walk a fixed
 * order of checks and return the first non-empty result. Updates go through ProductData and are
 * then persisted, with reads and writes delegated to the BillingConfig callback. Errors and change
 * notifications are posted to the main thread, and the constructor registers the LifecycleTracker
 * with the Application so saveCache can later ask it to announce changes.
 */
package com.lorberio.googlebilling;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorberio.googlebilling.bean.AppProductDetails;
import com.lorberio.googlebilling.bean.AppPurchase;
import com.lorberio.googlebilling.bean.AppPurchaseHistoryRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import reminder.ReminderTimeUtils;

public class ProductCache {

    /**
     * Supplies value loading and saving, error delivery and the in-app history judgement used by
     * resolveInAppState.
     */
    public final BillingConfig callback;
    public final LifecycleTracker tracker = new LifecycleTracker();
    public final ProductData subsData;
    public final ProductData inappData;
    /**
     * Bound to the main looper, so anything notifyError and saveCache post runs on the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProductCache(Application application, BillingConfig callback) {
        this.callback = callback;
        application.registerActivityLifecycleCallbacks(tracker);
        // getProductData maps every type other than "subs" to inappData, so these two objects are
        // the only stores.
        subsData = new ProductData("subs", this);
        inappData = new ProductData("inapp", this);
    }

    /**
     * With no ids, returns every purchase of the type; otherwise a purchase is added once per
     * matching id, so a purchase covering "a" and "b" queried with both ids appears twice.
     */
    public List<AppPurchase> getPurchases(String skuType, String ... productIds) {
        if (productIds.length == 0) {
            return new ArrayList<>(getProductData(skuType).purchaseMap.values());
        }
        List<AppPurchase> ret = new ArrayList<>();
        for (AppPurchase purchase : getProductData(skuType).purchaseMap.values()) {
            for (String productId : productIds) {
                if (purchase.getProducts().contains(productId)) {
                    ret.add(purchase);
                }
            }
        }
        return ret;
    }

    /**
     * Same filtering as getPurchases but over the history map, with the same duplicate rule.
     */
    public List<AppPurchaseHistoryRecord> getPurchaseHistory(String skuType, String ... productIds) {
        if (productIds.length == 0) {
            return new ArrayList<>(getProductData(skuType).purchaseHistoryMap.values());
        }
        List<AppPurchaseHistoryRecord> ret = new ArrayList<>();
        for (AppPurchaseHistoryRecord purchase : getProductData(skuType).purchaseHistoryMap.values()) {
            for (String productId : productIds) {
                if (purchase.getProducts().contains(productId)) {
                    ret.add(purchase);
                }
            }
        }
        return ret;
    }

    /**
     * Reads the same purchaseMap with the same filter as getPurchases, so both return the same
     * records for the same arguments.
     */
    public List<AppPurchase> getActivePurchases(String skuType, String ... productIds) {
        if (productIds.length == 0) {
            return new ArrayList<>(getProductData(skuType).purchaseMap.values());
        }
        List<AppPurchase> ret = new ArrayList<>();
        for (AppPurchase purchase : getProductData(skuType).purchaseMap.values()) {
            for (String productId : productIds) {
                if (purchase.getProducts().contains(productId)) {
                    ret.add(purchase);
                }
            }
        }
        return ret;
    }

    /**
     * Reads foreverPurchaseMap rather than purchaseMap, with the same per-id filtering and
     * duplicate rule.
     */
    public List<AppPurchase> getPendingPurchases(String productType, String ... productIds) {
        if (productIds.length == 0) {
            return new ArrayList<>(getProductData(productType).foreverPurchaseMap.values());
        }
        List<AppPurchase> ret = new ArrayList<>();
        for (AppPurchase purchase : getProductData(productType).foreverPurchaseMap.values()) {
            for (String productId : productIds) {
                if (purchase.getProducts().contains(productId)) {
                    ret.add(purchase);
                }
            }
        }
        return ret;
    }

    /**
     * Wraps each cached product detail of the type in a new AppSkuDetails, in the map's iteration
     * order.
     */
    public ArrayList<AppSkuDetails> getSkuDetails(String productType) {
        ArrayList<AppSkuDetails> ret = new ArrayList<>();
        for (AppProductDetails appProductDetails : getProductData(productType).productDetailsMap.values()) {
            ret.add(new AppSkuDetails(appProductDetails));
        }
        return ret;
    }

    /**
     * Null or empty ids use the whole inapp store; otherwise both collections are pre-filtered by
     * id and the ids are passed on for the fallback lookups.
     */
    public Pair<InAppState, List<String>> getInAppState(String ... productIds) {
        if (productIds == null || productIds.length == 0) {
            ProductData productData = getProductData("inapp");
            return resolveInAppState(productData.purchaseMap.values(), productData.purchaseHistoryMap.values());
        }
        return resolveInAppState(getActivePurchases("inapp", productIds), getPurchaseHistory("inapp", productIds), productIds);
    }

    /**
     * Checks in order: state-1 entries of the given purchases, then state-1 entries of
     * purchaseMap, then purchased or recent entries of foreverPurchaseMap, then the callback's
     * judgement of the history; if none applies the result is NEVER with an empty list.
     */
    public Pair<InAppState, List<String>> resolveInAppState(Collection<AppPurchase> purchases, Collection<AppPurchaseHistoryRecord> purchaseHistory, String... productIds) {
        // The fallbacks run only when the given purchases are empty; a non-empty collection with
        // no state-1 entry goes straight to NEVER without consulting history.
        if (purchases.isEmpty()) {
            // When called from getInAppState this re-reads the same purchases already found empty,
            // so it only finds something when a caller passes a different collection.
            List<AppPurchase> active = getPurchases("inapp", productIds);
            if (!active.isEmpty()) {
                // The HashSet drops ids repeated across purchases, so each id appears once, in no
                // fixed order.
                HashSet<String> list = new HashSet<>();
                for (AppPurchase purchase : active) {
                    // purchase state 1 means purchased
                    if (purchase.getPurchaseState() == 1)
                        list.addAll(purchase.getProducts());
                }
                if (!list.isEmpty())
                    return new Pair<>(InAppState.ACTIVE, new ArrayList<>(list));
            }
            List<AppPurchase> pendingPurchases = getPendingPurchases("inapp", productIds);
            if (!pendingPurchases.isEmpty()) {
                HashSet<String> list = new HashSet<>();
                for (AppPurchase purchase : pendingPurchases) {
                    // pending purchases still count while they are recent
                    if (purchase.getPurchaseState() == 1 || (System.currentTimeMillis() - purchase.getPurchaseTime()) <= ReminderTimeUtils.toMillis(3)) {
                        list.addAll(purchase.getProducts());
                    }
                }
                if (!list.isEmpty())
                    return new Pair<>(InAppState.ACTIVE, new ArrayList<>(list));
            }
            if (!purchaseHistory.isEmpty()) {
                // With only history left, the callback decides both the state and the id list.
                return this.callback.inAppStatusJudge(purchaseHistory);
            }
        }else {
            HashSet<String> list = new HashSet<>();
            for (AppPurchase purchase : purchases) {
                if (purchase.getPurchaseState() == 1)
                    list.addAll(purchase.getProducts());
            }
            if (!list.isEmpty())
                return new Pair<>(InAppState.ACTIVE, new ArrayList<>(list));
        }

        return new Pair<>(InAppState.NEVER, new ArrayList<>());
    }

    /**
     * Only the exact string "subs" selects subscriptions; null, "inapp" or any other value falls
     * to the inapp store.
     */
    public ProductData getProductData(String skuType) {
        if ("subs".equals(skuType))
            return subsData;
        return inappData;
    }

    /**
     * Unlike getInAppState, the ids are not passed on, because resolveSubsState has no fallback
     * lookups.
     */
    public Pair<SubsState, List<String>> getSubsState(String ... productIds) {
        if (productIds == null || productIds.length == 0) {
            ProductData productData = getProductData("subs");
            return resolveSubsState(productData.purchaseMap.values(), productData.purchaseHistoryMap.values());
        } else {
            return resolveSubsState(getActivePurchases("subs", productIds), getPurchaseHistory("subs", productIds));
        }
    }

    /**
     * Empty purchases with history give EVER_SUBSCRIBED listing every history id, duplicates kept;
     * otherwise state-1 purchases split into auto-renewing and non-renewing lists.
     */
    public Pair<SubsState, List<String>> resolveSubsState(Collection<AppPurchase> purchases, Collection<AppPurchaseHistoryRecord> purchaseHistory) {
        if (purchases.isEmpty()) {
            if (!purchaseHistory.isEmpty()) {
                List<String> list = new ArrayList<>();
                for (AppPurchaseHistoryRecord record : purchaseHistory) {
                    list.addAll(record.getProducts());
                }
                return new Pair<>(SubsState.EVER_SUBSCRIBED, list);
            }
        } else {
            List<String> subsSkuListActive = new ArrayList<>();
            List<String> subsSkuListInvalid = new ArrayList<>();
            for (AppPurchase purchase : purchases) {
                if (purchase.getPurchaseState() == 1){
                    if (purchase.isAutoRenewing())
                        subsSkuListActive.addAll(purchase.getProducts());
                    else subsSkuListInvalid.addAll(purchase.getProducts());
                }
            }
            // ACTIVE wins over CANCELLED_VALID: one renewing purchase of "a" and one non-renewing
            // purchase of "b" return ACTIVE with only ["a"].
            if (!subsSkuListActive.isEmpty()) {
                return new Pair<>(SubsState.ACTIVE, subsSkuListActive);
            } else if (!subsSkuListInvalid.isEmpty()) {
                return new Pair<>(SubsState.CANCELLED_VALID, subsSkuListInvalid);
            }
        }
        return new Pair<>(SubsState.NEVER, new ArrayList<>());
    }

    /**
     * Adds purchases and then persists them; unlike replacePurchases it does not call saveCache.
     */
    public void refreshProducts(String skuType, List<Purchase> purchasesList) {
        ProductData productData = getProductData(skuType);
        productData.addPurchases(purchasesList);
        productData.savePurchases();
    }

    public void notifyError(Exception e) {
        mainHandler.post(() -> callback.onError(e));
    }

    /**
     * Any exception from the tracker is passed to notifyError, which posts it again instead of
     * throwing on the main thread.
     */
    public final void saveCache() {
        mainHandler.post(()-> {
            try {
                tracker.notifyProductsChanged();
            } catch (Exception e) {
                notifyError(e);
            }
        });
    }

    /**
     * Reads and writes are fully delegated to the callback; this class keeps no storage of its own
     * for these keys.
     */
    public Object readData(String key, Type type) {
        return this.callback.loadValue(key, type);
    }

    public void writeData(String key, Object obj) {
        this.callback.saveValue(key, obj);
    }

    /**
     * saveCache only posts, so when this runs on the main thread the notification executes after
     * saveProductDetails has finished.
     */
    public void replacePurchases(String skuType, List<ProductDetails> productDetailsList) {
        ProductData productData = getProductData(skuType);
        productData.replaceProductDetails(productDetailsList);
        saveCache();
        productData.saveProductDetails();
    }

    /**
     * Calls resetPurchases rather than addPurchases, and like refreshProducts it does not call
     * saveCache.
     */
    public void mergePurchases(String skuType, List<Purchase> purchasesList) {
        ProductData productData = getProductData(skuType);
        productData.resetPurchases(purchasesList);
        productData.savePurchases();
    }
}
