/*
 * Picks a product id and offer token from one ProductDetails: the tag-based search over the given
 * ids runs first, and the plain offer lookup for the type is used only when that search yields no
 * usable id.
 */
package com.lorberio.googlebilling;

import android.util.Pair;

import com.android.billingclient.api.ProductDetails;

public class DefaultSkuFetcher extends SkuFetcher {

    @Override
    public Pair<String, String> querySkus(ProductDetails requestUtil, String skuType, String[] skuIdList) {
        Pair<String, String> sku = PurchaseOfferUtils.findOfferTokenForTags(requestUtil, skuType, skuIdList);
        String productId = sku.first;
        String offerToken = sku.second;
        // A null, empty or whitespace-only id counts as no match and triggers the fallback.
        if(productId==null||productId.trim().length()<=0){
            return PurchaseOfferUtils.findOfferToken(requestUtil, skuType);
        }
        return new Pair<>(productId, offerToken);
    }
}
