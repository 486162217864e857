package com.ralrazo.aurora.activity

import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.bean.AppProductDetails
import com.lorberio.googlebilling.bean.OneTimePurchaseOfferDetails
import com.lorberio.googlebilling.bean.PricingPhase
import com.lorberio.googlebilling.bean.PricingPhases
import com.lorberio.googlebilling.bean.SubscriptionOfferDetails
import com.ralrazo.aurora.manager.BillingManagerApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/**
 * J37: the pro page shows the plans and prices that billing loaded; nothing is bought, so the user
 * stays unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProPageTest {

    private fun subs(productId: String, plan: String, micros: Long, price: String) =
        AppSkuDetails(AppProductDetails().apply {
            this.productId = productId
            productType = "subs"
            subscriptionOfferDetails = listOf(SubscriptionOfferDetails().apply {
                basePlanId = plan
                offerTags = emptyList()
                offerToken = "token-$plan"
                pricingPhases = PricingPhases().apply {
                    pricingPhaseList = listOf(PricingPhase().apply {
                        priceAmountMicros = micros
                        formattedPrice = price
                        priceCurrencyCode = "USD"
                        billingPeriod = "P1M"
                        recurrenceMode = 1
                    })
                }
            })
        })

    @Test
    fun proPageShowsTheLoadedPlansAndTheUserStaysUnpaid() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // What the billing client hands over when the product queries return.
        val billing = BillingManagerApp.BillingListener()
        billing.onSubsSkuDetailsLoaded(listOf(
            subs("calendar_subscription_month.v1", "subscription-month-v1", 9_990_000L, "$9.99"),
            subs("calendar_subscription_annual.v1", "subscription-annual-v1", 29_990_000L, "$29.99"),
        ))
        billing.onInAppSkuDetailsLoaded(listOf(AppSkuDetails(AppProductDetails().apply {
            productId = "calendar_otp_v01"
            productType = "inapp"
            oneTimePurchaseOfferDetails = OneTimePurchaseOfferDetails().apply {
                formattedPrice = "$39.99"
                priceAmountMicros = 39_990_000L
                priceCurrencyCode = "USD"
            }
        })))

        val page = Robolectric.buildActivity(ProActivityNormal::class.java).setup().get()

        assertEquals("$9.99", page.findViewById<TextView>(R.id.pro_month_price)!!.text.toString())
        assertEquals("$39.99", page.findViewById<TextView>(R.id.pro_onetime_price)!!.text.toString())
        // The yearly plan is shown by month: 29.99 / 12, digits past the cent cut, written as the
        // currency table says.
        assertEquals("$2.49", page.findViewById<TextView>(R.id.pro_year_price)!!.text.toString())
        assertFalse(BillingManagerApp.isPremium())
        assertEquals(page.getString(R.string.general_continue),
            page.findViewById<TextView>(R.id.pro_continue)!!.text.toString())
    }
}
