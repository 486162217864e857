package com.ralrazo.aurora.manager

import com.lorberio.googlebilling.AppSkuPrice

/**
 * The subscription offers of the promotion pages, as billing returned them. Each page sells its
 * own offer on the page and a second one in its retain dialog; both are offers of one annual
 * product, named by base plan and offer tag as the pages buy them.
 */
object OfferManager {

    private class PageOffers(
        val productId: String,
        val pagePlanId: String,
        val pageOfferTag: String,
        val subsPlanId: String,
        val subsOfferTag: String,
    )

    private val pageOffers = mapOf(
        "2025spring" to PageOffers("calendar_subscription_annual.v2", "subscription-annual-v3", "year30offv1", "subscription-annual-v2", "firstyear40offv2"),
        "2025midyear" to PageOffers("calendar_subscription_annual.v2", "subscription-annual-v3", "year30offv1", "subscription-annual-v2", "firstyear40offv2"),
    )

    /** The two offers of a page; either is null when billing did not return it. */
    class OfferInfo(private val pageOffer: AppSkuPrice?, private val subsOffer: AppSkuPrice?) {
        /** The offer the page itself sells. */
        fun getPageOffer(): AppSkuPrice? = pageOffer

        /** The offer the page's retain dialog sells. */
        fun getSubsOffer(): AppSkuPrice? = subsOffer
    }

    /** The offers billing returned for pageName; null for a page without offers or when billing returned neither. */
    @JvmStatic
    fun getOffer(pageName: String): OfferInfo? {
        val offers = pageOffers[pageName] ?: return null
        val details = BillingManagerApp.getSubsSkuDetail(offers.productId) ?: return null
        val pageOffer = details.findSubsAppSkuPriceByTagInPlan(offers.pagePlanId, offers.pageOfferTag)
        val subsOffer = details.findSubsAppSkuPriceByTagInPlan(offers.subsPlanId, offers.subsOfferTag)
        if (pageOffer == null && subsOffer == null) {
            return null
        }
        return OfferInfo(pageOffer, subsOffer)
    }
}
