/*
 * Builds a subscription product by hand from three offers on one base plan and checks how
 * AppSkuDetails picks prices from them. The helpers fill the billing beans with a price in micros,
 * a display price and an ISO 8601 billing period. Each offer's token names its plan and offer id,
 * so an assertion on the token shows which offer was chosen.
 */
package com.lorberio.googlebilling

import com.lorberio.googlebilling.bean.AppProductDetails
import com.lorberio.googlebilling.bean.PricingPhase
import com.lorberio.googlebilling.bean.PricingPhases
import com.lorberio.googlebilling.bean.SubscriptionOfferDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The pro pages read a subscription's prices by base plan and offer tag.
 */
class AppSkuDetailsTest {

    /**
     * Prices are in micros, so 29_990_000 is 29.99 dollars. Zero micros is shown as Free.
     */
    private fun phase(micros: Long, period: String, mode: Int) = PricingPhase().apply {
        priceAmountMicros = micros
        formattedPrice = if (micros == 0L) "Free" else "$" + micros / 1_000_000.0
        priceCurrencyCode = "USD"
        billingPeriod = period
        recurrenceMode = mode
    }

    private fun offer(plan: String, offerId: String?, tags: List<String>, vararg phases: PricingPhase) =
        SubscriptionOfferDetails().apply {
            basePlanId = plan
            this.offerId = offerId
            offerTags = tags
            offerToken = "token-$plan-$offerId"
            pricingPhases = PricingPhases().apply { pricingPhaseList = phases.toList() }
        }

    @Test
    fun basePlanPriceIgnoresOffersAndTaggedOfferSkipsItsFreeTrial() {
        val details = AppSkuDetails(AppProductDetails().apply {
            productId = "calendar_subscription_annual.v1"
            productType = "subs"
            subscriptionOfferDetails = listOf(
                offer("subscription-annual-v2", "trial", listOf("yearly-freetrial"),
                    phase(0L, "P7D", 2), phase(29_990_000L, "P1Y", 1)),
                offer("subscription-annual-v2", null, emptyList(), phase(29_990_000L, "P1Y", 1)),
                offer("subscription-annual-v2", "firstyear", listOf("firstyear40offv2"), phase(17_990_000L, "P1Y", 2)),
            )
        })

        // The plan's own price is the entry without an offer, whatever order Play lists them in.
        assertEquals(29_990_000L, details.getSubsAppSkuPrice("subscription-annual-v2")!!.priceAmountMicros)
        // A base plan id with no offers gives null rather than another plan's price.
        assertNull(details.getSubsAppSkuPrice("subscription-annual-v9"))

        // The unknown tag matches no offer, so the lookup reaches firstyear40offv2 and returns
        // that offer's 17.99 price.
        val firstYear = details.findSubsAppSkuPriceByTagInPlan("subscription-annual-v2", "missing", "firstyear40offv2")!!
        assertEquals(17_990_000L, firstYear.priceAmountMicros)
        assertEquals("token-subscription-annual-v2-firstyear", firstYear.offerToken)

        // A free first phase is the trial: the charged price is the phase after it.
        val trial = details.findSubsAppSkuPriceByTagInPlan("subscription-annual-v2", "yearly-freetrial")!!
        assertEquals(29_990_000L, trial.priceAmountMicros)
        // The period of the skipped free phase, P7D or seven days, is kept both on the chosen
        // price and on the product details.
        assertEquals("P7D", trial.oldFreeTrialPeriod)
        assertEquals("P7D", details.freeTrialPeriod)
        assertEquals("", details.inAppPrice)
    }
}
