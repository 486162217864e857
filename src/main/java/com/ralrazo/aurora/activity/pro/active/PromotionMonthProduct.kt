package com.ralrazo.aurora.activity.pro.active

import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.AppSkuPrice

data class PromotionMonthProduct(
    val basePlan: String,
    val tag: String = "",
    val sku: String = "calendar_subscription_month.v1"
) {
    fun findPriceForDetails(details: AppSkuDetails?) =
        findCheapestPrice(details?.sku, details?.prices ?: emptyList())

    fun findCheapestPrice(googlePlayProPriceCode: String?, prices: List<AppSkuPrice>): AppSkuPrice? {
        // A price code other than this sku returns null whatever prices are given. A null code
        // returns null too, because sku is not nullable.
        if (googlePlayProPriceCode != sku) {
            return null
        }

        val validPrices = prices.filter { price ->
            price.basePlanId == basePlan &&
                if (tag.isEmpty()) {
                    price.offerId.isNullOrEmpty()
                } else {
                    price.tags?.contains(tag) == true &&
                        price.recurrenceMode == 2
                }
        }

        // This picks the lowest amount in micros, or returns null when nothing matches.
        return validPrices.minByOrNull { price -> price.priceAmountMicros }
    }

    companion object {
        // Percentage saved by the offer price, or null when it is not lower than the full price
        fun discountPercent(fullPrice: Long, offerPrice: Long): Int? {
            if (fullPrice > 0L && offerPrice > 0L && offerPrice < fullPrice) {
                // The result is truncated toward zero. For example, a full price of 10_000_000 and
                // an offer of 6_990_000 give 30.1, which becomes 30.
                return ((fullPrice - offerPrice).toDouble() * 100 / fullPrice).toInt()
            }
            return null
        }
    }
}
