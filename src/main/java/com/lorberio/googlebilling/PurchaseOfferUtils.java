package com.lorberio.googlebilling;

import android.util.Pair;

import com.android.billingclient.api.ProductDetails;

import intent.StringUtils;

import java.util.List;

/**
 * 购买优惠 Token 工具类
 *
 * <ul>
 *   <li>{@link #findOfferToken} — 从订阅详情中提取 offerId 为空的优惠 Token</li>
 *   <li>{@link #findOfferTokenForTags} — 按优先级匹配指定标签的优惠 Token</li>
 *   <li>{@link #containsAnyTag} — 判断商品标签是否包含任一目标标签</li>
 * </ul>
 */
public abstract class PurchaseOfferUtils {

    /**
     * 从指定基础计划中提取 offerId 为空的优惠 Token。
     */
    public static Pair findOfferToken(ProductDetails productDetails, String basePlanId) {
        // If several offers match, the last one wins. The token is "" when none match, and the tag
        // part is always "". basePlanId must not be null.
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
        String token = "";
        String tags = "";
        if (offerDetails != null && offerDetails.size() > 0) {
            for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetails) {
                if (basePlanId.equals(offerDetail.getBasePlanId()) &&
                        StringUtils.isBlank(offerDetail.getOfferId())) {
                    token = offerDetail.getOfferToken();
                }
            }
        }
        return new Pair<>(token, tags);
    }

    /**
     * 从指定基础计划中按优先级提取匹配标签的优惠 Token。
     * <p>
     * 标签优先级从高到低，遇第一个匹配即停止。每个标签内在 recurrenceMode 为 2 的优惠阶段中取价格最低（priceAmountMicros 最小）的一个。
     */
    public static Pair findOfferTokenForTags(
            ProductDetails productDetails, String basePlanId, String[] tags) {
        String token = "";
        String matchedTag = "";

        // Null or empty tags give ("", "") without looking at any offer.
        if (tags == null || tags.length <= 0) {
            return new Pair<>(token, matchedTag);
        }
        // For example, with tags {"a","b"}, offers tagged only "b" are examined only when no "a"
        // offer has a qualifying phase.
        for (String tag : tags) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
            if (offerDetails != null && offerDetails.size() > 0) {
                long minAmount = Long.MAX_VALUE;
                for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetails) {
                    if (basePlanId.equals(offerDetail.getBasePlanId()) &&
                            containsAnyTag(offerDetail.getOfferTags(), tag)) {
                        ProductDetails.PricingPhases phasesList = offerDetail.getPricingPhases();
                        List<ProductDetails.PricingPhase> phases = phasesList.getPricingPhaseList();
                        for (ProductDetails.PricingPhase p : phases) {
                            // recurrenceMode 2 is FINITE_RECURRING in Play Billing. An offer with
                            // no such phase is never chosen, however cheap.
                            if (p.getRecurrenceMode() != 2) {
                                // 只比较 recurrenceMode 为 2 的阶段
                                continue;
                            }
                            // Uses strict less-than, so among equal prices the first offer found
                            // is kept.
                            if (p.getPriceAmountMicros() < minAmount) {
                                minAmount = p.getPriceAmountMicros();
                                token = offerDetail.getOfferToken();
                                matchedTag = tag;
                            }
                        }
                    }
                }
            }
            if (!token.isEmpty()) {
                break;
            }
        }
        return new Pair<>(token, matchedTag);
    }

    /**
     * 判断商品标签列表是否包含任一目标标签。
     */
    public static boolean containsAnyTag(List<String> productTags, String... tags) {
        // Null or empty input on either side never matches.
        if (productTags == null || productTags.isEmpty() || tags == null || tags.length <= 0)
            return false;
        for (String tag : tags) {
            if (productTags.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
