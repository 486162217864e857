package com.ralrazo.aurora.activity

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.bean.AppProductDetails
import com.lorberio.googlebilling.bean.OneTimePurchaseOfferDetails
import com.lorberio.googlebilling.bean.PricingPhase
import com.lorberio.googlebilling.bean.PricingPhases
import com.lorberio.googlebilling.bean.SubscriptionOfferDetails
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerFirst
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.manager.LocalBillingClient
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.wear.LocalWearable
import com.facebook.internal.FacebookInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import strategy.PromotionStrategyTest

/**
 * The pro page shows the plans and prices that billing loaded; nothing is bought, so the user
 * stays unpaid. Its plan and Continue buttons start Play's billing flow (LocalBillingClient stands
 * in for Play: the user cancels) and a purchase Play reports unlocks pro; Restore asks Play for
 * the user's purchases.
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

    @After
    fun tearDown() {
        LocalBillingClient.uninstall()
        // The product cache outlives this test's application: drop the purchase set here.
        com.lorberio.googlebilling.BillingManager.getInstance().getProductCache().getProductData("subs").apply {
            purchaseMap.remove(ORDER_ID)
            purchaseRecordMap.remove(ORDER_ID)
            productDetailsMap.clear()
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The device is online (Robolectric reports no network callback of its own). */
    private fun online() = NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()

    @Test
    @Config(shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun yearPlanAndContinueStartTheBillingFlowAndAPurchaseUnlocksPro() {
        ShadowEnvironment.addExternalDir("sdcard")
        // Android starts the manifest's providers with the process (the Facebook SDK's, which the
        // purchase report needs); Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        online()
        val play = LocalBillingClient.install()
        play.products["calendar_subscription_annual.v1"] = LocalBillingClient.subscription(
            "calendar_subscription_annual.v1", "subscription-annual-v1", 29_990_000L, "$29.99", "P1Y")
        val page = Robolectric.buildActivity(ProActivityNormal::class.java).setup().get()

        page.findViewById<View>(R.id.pro_year_price_layout).performClick()
        idle()
        page.findViewById<View>(R.id.pro_continue_layout).performClick()
        idle()
        // Each tap opened Play's purchase sheet, which the user closed: nothing is bought.
        assertEquals(listOf(page, page), play.launchedFlows)
        assertFalse(BillingManagerApp.isPremium())

        play.purchase("calendar_subscription_annual.v1", ORDER_ID)
        idle()
        assertTrue(BillingManagerApp.isPremium())
    }

    @Test
    @Config(shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun restoreAsksPlayAndSaysThereIsNothingToRestore() {
        ShadowEnvironment.addExternalDir("sdcard")
        online()
        LocalBillingClient.install()
        val page = Robolectric.buildActivity(ProActivityNormal::class.java).setup().get()

        page.findViewById<View>(R.id.pro_toolbar_restore).performClick()
        // Play is asked on the billing thread; the answer comes back to the page.
        val popup = waitFor {
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView
                ?.let { ViewDump.texts(it) }?.takeIf { page.getString(R.string.billing_base_no_restore) in it }
        }
        assertNotNull(popup)
        assertFalse(BillingManagerApp.isPremium())
    }

    @Test
    @Config(shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun proPagesShowThePricesPlayReturnsOnceTheAppConnects() {
        online()
        val play = LocalBillingClient.install()
        play.products[MONTH] = LocalBillingClient.subscription(MONTH, "subscription-month-v1", 3_990_000L, "$3.99", "P1M")
        // Play lists the year's v5 plan before v1, the plan the page buys, and v4.
        play.products[YEAR] = LocalBillingClient.subscription(YEAR, LocalBillingClient.plan("subscription-annual-v5", 39_990_000L),
            LocalBillingClient.plan("subscription-annual-v1", 23_990_000L), LocalBillingClient.plan("subscription-annual-v4", 29_990_000L))
        // The product cache tells the app's pages of new prices; it outlives this test's application,
        // so it is built again with it, as in a new process.
        com.lorberio.googlebilling.BillingManager.getInstance().productCache = null
        SharedPrefUtils.setWelcomeFinished(true)
        try {
            val main = AppStart.start(AppStart.launchIntent(null)).activity!!
            main.findViewById<View>(R.id.toolbar_calendar_pro).performClick()
            val page = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, maxSteps = 1).activity as ProActivityNormal
            fun text(id: Int) = page.findViewById<TextView>(id)!!.text.toString()
            // Play answers on the billing thread.
            assertNotNull(waitFor { text(R.id.pro_month_price).takeIf { it == "$3.99" } })
            // The yearly price, its month share and its saving on twelve months are v1's, which Continue asks for.
            assertEquals("$1.99", text(R.id.pro_year_price))
            assertEquals("$23.99", text(R.id.billed_tip_year))
            assertEquals(page.getString(R.string.save_percent, 49), text(R.id.tv_save))
            page.findViewById<View>(R.id.pro_continue_layout).performClick()
            idle()
            assertEquals("token-subscription-annual-v1", play.launchedOfferTokens.lastOrNull())

            // The timer offer's retain dialog names the yearly price.
            val timer = Robolectric.buildActivity(ProActivityTimerFirst::class.java).setup().get()
            timer.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(timer.getString(R.string.pro_year_free_desc, "$23.99"), dialog.findViewById<TextView>(R.id.tv_content2).text.toString())
            assertFalse(BillingManagerApp.isPremium())
        } finally {
            AppStart.closeAll()
            PromotionStrategyTest.forgetTimers()
        }
    }

    companion object {
        const val MONTH = "calendar_subscription_month.v1"
        const val YEAR = "calendar_subscription_annual.v1"
        const val ORDER_ID = "GPA.pro-page-test"
    }
}
