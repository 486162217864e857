package com.ralrazo.aurora.activity.pro.active

import com.lorberio.googlebilling.AppSkuPrice

data class PromotionMonthPlans(
    val brazil: Boolean = false,
    val korea: Boolean = false,
    val monthlyOffer: Boolean = false,
) {
    fun resolveProduct(legacy: PromotionMonthProduct): PromotionMonthProduct {
        // Brazil takes priority over Korea. If neither flag is set, the legacy product is kept.
        return when {
            brazil -> PromotionMonthProduct("subscription-month-v4")
            korea -> PromotionMonthProduct("subscription-month-v3-kr")
            else -> legacy
        }
    }

    /**
     * This only looks at monthlyOffer, independent of the brazil and korea flags.
     */
    fun withMonthlyOffer(legacy: PromotionMonthProduct): PromotionMonthProduct {
        return if (monthlyOffer) {
            PromotionMonthProduct("subscription-month-v3")
        } else {
            legacy
        }
    }

    companion object {
        fun fromPrices(googlePlayProPriceCode: String?, prices: List<AppSkuPrice>): PromotionMonthPlans {
            fun find(product: PromotionMonthProduct): AppSkuPrice? {
                return product.findCheapestPrice(googlePlayProPriceCode, prices)
            }

            fun isPlanAvailable(product: PromotionMonthProduct): Boolean {
                // A plan counts as available only if a matching price exists and its price text is
                // not blank.
                return !find(product)?.price.isNullOrBlank()
            }

            // Korea is checked only when the Brazil plan is missing, so at most one region flag is
            // true. monthlyOffer is always true when Brazil is.
            val brazilPlanAvailable = isPlanAvailable(PromotionMonthProduct("subscription-month-v4"))
            return PromotionMonthPlans(
                brazil = brazilPlanAvailable,
                korea = !brazilPlanAvailable && isPlanAvailable(PromotionMonthProduct("subscription-month-v3-kr")),
                monthlyOffer = brazilPlanAvailable || isPlanAvailable(PromotionMonthProduct("subscription-month-v3")),
            )
        }
    }
}
