/*
 * Strategy that chooses a product id and offer token from one ProductDetails.
 */
package com.lorberio.googlebilling;

import android.util.Pair;

import com.android.billingclient.api.ProductDetails;

public abstract class SkuFetcher {
    public abstract Pair<String, String> querySkus(ProductDetails requestUtil, String skuType, String[] skuIdList);
}
