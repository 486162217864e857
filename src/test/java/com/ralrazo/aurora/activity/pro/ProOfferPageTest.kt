/*
 * Drives the subscription offer pages under Robolectric and checks three things: the prices each
 * page shows, which plan and offer token its Continue button and plan rows send to billing, and
 * that the user is never left premium. Product details reach the app in one of two ways:
 * loadBilling hands them straight to the app's billing listener, or LocalBillingClient serves them
 * once installed and records each launched flow and offer token. The plan and subs helpers build
 * those products with one yearly pricing phase per plan. Tests that install the client uninstall
 * it, and reset promotion timers, in finally blocks, so a failed assertion still puts that state
 * back.
 */
package com.ralrazo.aurora.activity.pro

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.promotion.PromotionManager
import app.promotion.PromotionTracker
import app.promotion3.IndexedPromotion
import com.google.android.material.bottomsheet.BottomSheetDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.bean.AppProductDetails
import com.lorberio.googlebilling.bean.PricingPhase
import com.lorberio.googlebilling.bean.PricingPhases
import com.lorberio.googlebilling.bean.SubscriptionOfferDetails
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.base.PromotionStatus
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerFirst
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerSecond
import com.ralrazo.aurora.activity.pro.active.sale.ProActivityMid2026
import com.ralrazo.aurora.helper.CountdownTimer
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.manager.LocalBillingClient
import com.ralrazo.aurora.manager.OfferManager
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.view.proview.ProRootLayout
import com.ralrazo.aurora.wear.LocalWearable
import com.facebook.internal.FacebookInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import strategy.SalePromotion
import java.time.Duration

/**
 * The 2025 spring sale page shows the plans billing returned with the page's own offer as the year
 * price, and the user stays unpaid; OfferManager hands a page only the offers billing returned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProOfferPageTest {

    /** The billing stand-in, installed for a start of the app with the network up and the welcome done. */
    private fun installPlayForStart(): LocalBillingClient {
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        // Same hand-run provider setup that the timer pages' test below explains.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The client is returned so callers can register products and read the launched flows and
        // offer tokens; both callers uninstall it in a finally block.
        val play = LocalBillingClient.install()
        // The product cache, which tells the pages of new prices, is built with this test's application.
        com.lorberio.googlebilling.BillingManager.getInstance().productCache = null
        SharedPrefUtils.setWelcomeFinished(true)
        return play
    }

    /**
     * Builds one base plan, or one offer when offer is non-null. The offer id is the offer's only
     * tag, and a base plan has no tags. The token joins the plan and the offer: plan
     * subscription-annual-v3 with offer year30offv1 gives
     * token-subscription-annual-v3-year30offv1, and a base plan's token ends in -null. Amounts are
     * micros, a million per currency unit, so 41_990_000 is 41.99, while formattedPrice is the
     * text the pages print.
     */
    private fun plan(plan: String, offer: String?, micros: Long, price: String) = SubscriptionOfferDetails().apply {
        basePlanId = plan
        offerId = offer
        offerTags = listOfNotNull(offer)
        offerToken = "token-$plan-$offer"
        pricingPhases = PricingPhases().apply {
            pricingPhaseList = listOf(PricingPhase().apply {
                priceAmountMicros = micros
                formattedPrice = price
                priceCurrencyCode = "USD"
                billingPeriod = "P1Y"
                recurrenceMode = 1
            })
        }
    }

    /**
     * Wraps the plans as one product of type subs and keeps them in the order passed, which is the
     * order the app receives them.
     */
    private fun subs(productId: String, vararg plans: SubscriptionOfferDetails) =
        AppSkuDetails(AppProductDetails().apply {
            this.productId = productId
            productType = "subs"
            subscriptionOfferDetails = plans.toList()
        })

    /**
     * Delivers a $9.99 month product and an annual.v2 product holding the given plans straight to
     * the billing listener, as if billing had just returned them. Every call delivers both
     * products again; the OfferManager test expects the second call's annual plans to replace the
     * first call's.
     */
    private fun loadBilling(vararg annualPlans: SubscriptionOfferDetails) {
        BillingManagerApp.BillingListener().onSubsSkuDetailsLoaded(listOf(
            subs("calendar_subscription_month.v1", plan("subscription-month-v1", null, 9_990_000L, "$9.99")),
            subs("calendar_subscription_annual.v2", *annualPlans),
        ))
    }

    @Test
    fun salePageShowsTheOfferBillingReturnedAndTheUserStaysUnpaid() {
        // Robolectric starts without shared storage, so one directory is added before the page is
        // built.
        ShadowEnvironment.addExternalDir("sdcard")
        loadBilling(
            plan("subscription-annual-v3", null, 59_990_000L, "$59.99"),
            plan("subscription-annual-v3", "year30offv1", 41_990_000L, "$41.99"),
            plan("subscription-annual-v2", "firstyear40offv2", 35_990_000L, "$35.99"),
        )

        // Built only after loadBilling, so the page binds the plans already delivered.
        val page = Robolectric.buildActivity(ProActivitySeason2025::class.java).setup().get()

        fun text(id: Int) = page.findViewById<TextView>(id)!!.text.toString()
        assertEquals("$9.99", text(R.id.pro_sku_month_price))
        assertEquals("$41.99", text(R.id.pro_sku_year_price))
        // The v3 base plan supplies the full price that the offer is set against. The v2 plan's
        // firstyear40offv2 offer is cheaper, but the page shows year30offv1 rather than it.
        assertEquals("$59.99", text(R.id.pro_sku_year_price_full_thru))
        // 41.99 against 59.99 a year is 30% off.
        assertEquals(page.getString(R.string.pro_details_easter_active_discount, "$41.99", page.getString(R.string.save_percent, 30)),
            text(R.id.pro_details))
        // Showing and pricing an offer must not make the user premium.
        assertFalse(BillingManagerApp.isPremium())
    }

    @Test
    fun aSaleCountdownRestartedFromItsTickStillTicksOncePerInterval() {
        val timer = CountdownTimer(1000)
        var ticks = 0
        lateinit var listener: CountdownTimer.TickListener
        // The listener calls start again from inside the first tick; the count below shows whether
        // that restart adds extra ticks per interval.
        listener = CountdownTimer.TickListener { if (++ticks == 1) timer.start(listener) }
        timer.start(listener)
        // The first tick restarts at once; then one tick a second, at 1, 2 and 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        // Cancelled before the assert, so no further tick runs in a later test's looper idling.
        timer.cancel()
        // Two ticks at 0 ms (the first start's and the restart's), plus one each at 1000, 2000 and
        // 3000 ms, make 5; 3500 ms ends before the 4000 ms tick.
        assertEquals(5, ticks)
    }

    @Test
    fun offerManagerGivesOnlyTheOffersBillingReturned() {
        // Billing returned the annual plans without the retain dialog's offer.
        loadBilling(
            plan("subscription-annual-v3", null, 59_990_000L, "$59.99"),
            plan("subscription-annual-v3", "year30offv1", 41_990_000L, "$41.99"),
        )
        // The 2025midyear key finds year30offv1 among the delivered plans, so its page offer
        // carries that offer's formatted price.
        val offers = OfferManager.getOffer("2025midyear")!!
        assertEquals("$41.99", offers.getPageOffer()!!.price)
        // The retain dialog's offer was not delivered, so getSubsOffer is null even though the
        // page offer exists.
        assertNull(offers.getSubsOffer())
        // A page without offers has none.
        assertNull(OfferManager.getOffer("timer"))

        // Without any offer of the page's plans there is no offer at all.
        loadBilling(plan("subscription-annual-v3", null, 59_990_000L, "$59.99"))
        // With only the base plan delivered, getOffer returns null as a whole rather than an
        // object with a missing page offer.
        assertNull(OfferManager.getOffer("2025midyear"))
    }

    @Test
    @Config(sdk = [35], shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun timerAndMidYearSalePagesShowTheirPlansAndTheirContinueStartsTheBillingFlow() {
        ShadowEnvironment.addExternalDir("sdcard")
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        // The plan given to the listener and the products registered on the client below use the
        // same plan, subscription-annual-v2 at 59.99.
        loadBilling(plan("subscription-annual-v2", null, 59_990_000L, "$59.99"))
        // Android starts the manifest's providers with the process (the Facebook SDK's, which the
        // purchase report needs); Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val play = LocalBillingClient.install()
        try {
            // Registers the same plan under both annual product ids, so each page finds a product
            // whichever of the two it asks for.
            for (product in listOf("calendar_subscription_annual.v1", "calendar_subscription_annual.v2")) {
                play.products[product] = LocalBillingClient.subscription(product, "subscription-annual-v2", 59_990_000L, "$59.99", "P1Y")
            }
            // The three pages are built and clicked in turn against one installed client, so
            // lastOrNull on the launched flows must be the page just clicked.
            for (cls in listOf(ProActivityTimerFirst::class.java, ProActivityTimerSecond::class.java, ProActivityMid2026::class.java)) {
                val page = Robolectric.buildActivity(cls).setup().get()
                val root = page.findViewById<ProRootLayout>(R.id.pro_root)!!
                // The plan rows and the Continue button are bound to the page.
                assertTrue(cls.simpleName, root.skuLayoutMap.isNotEmpty())
                assertTrue(cls.simpleName, page.findViewById<TextView>(R.id.pro_continue_text)!!.text.isNotEmpty())
                page.findViewById<View>(R.id.pro_continue_layout)!!.performClick()
                // The launched flow is read only after the looper runs the work the click posted.
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(cls.simpleName, page, play.launchedFlows.lastOrNull())
            }
            assertFalse(BillingManagerApp.isPremium())
        } finally {
            // Runs even when an assertion fails, so neither the client nor the promotion timers
            // carry into the next test.
            LocalBillingClient.uninstall()
            PromotionStrategyTest.forgetTimers()
        }
    }

    @Test
    @Config(sdk = [35], shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun firstProPagesContinueShowsTheBuySheetAndStartsTheBillingFlow() {
        ShadowEnvironment.addExternalDir("sdcard")
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val play = LocalBillingClient.install()
        try {
            play.products["calendar_subscription_annual.v2"] =
                LocalBillingClient.subscription("calendar_subscription_annual.v2", "subscription-annual-v1", 59_990_000L, "$59.99", "P1Y")
            val page = Robolectric.buildActivity(ProActivityFirst::class.java).setup().get()
            page.findViewById<View>(R.id.pro_continue_layout)!!.performClick()
            // The click shows the buy sheet at once; the billing flow is only checked after the
            // looper runs below.
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            assertEquals(page.getString(R.string.buy_animation_title1), sheet.findViewById<TextView>(R.id.tv_title)!!.text.toString())
            // The sheet's root is its layout's: dragged down, it closes rather than staying half shown.
            assertTrue(sheet.behavior.skipCollapsed)
            // Runs the work the click posted after the sheet is checked, so the launched flow can
            // then be read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, play.launchedFlows.lastOrNull())
            assertFalse(BillingManagerApp.isPremium())
        } finally {
            LocalBillingClient.uninstall()
        }
    }

    @Test
    @Config(sdk = [35], shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun loyalUsersOfferPagesShowTheirOfferAndPricesTheirButtonsAndRowsBuyTheirPlansAndLoyal1sSharedCardUnlocksTheExtraDiscount() {
        val play = installPlayForStart()
        val month = "calendar_subscription_month.v1"
        val year = "calendar_subscription_annual.v1"
        // The month plan costs $3.99, which both loyal pages must show in their month row.
        play.products[month] = LocalBillingClient.subscription(month, "subscription-month-v1", 3_990_000L, "$3.99", "P1M")
        // Play lists the year's v1 plan first; LOYAL1 sells v5 (v4 after a share), LOYAL3 v4's year40off offer.
        play.products[year] = LocalBillingClient.subscription(year, LocalBillingClient.plan("subscription-annual-v1", 59_990_000L),
            LocalBillingClient.plan("subscription-annual-v5", 39_990_000L), LocalBillingClient.plan("subscription-annual-v4", 29_990_000L),
            LocalBillingClient.plan("subscription-annual-v4", 29_990_000L, "year40off", 17_990_000L))
        try {
            // Each entry holds a promotion name, the year price its page must show, and the offer
            // token its yearly buttons must send. A base plan's token here has no offer suffix,
            // for example token-subscription-annual-v5.
            for ((name, price, token) in listOf(Triple("LOYAL1", "$39.99", "token-subscription-annual-v5"),
                    Triple("LOYAL3", "$29.99", "token-subscription-annual-v4-year40off"))) {
                // Each page is opened through the app's deep link, with the promotion name as a
                // query parameter.
                val page = AppStart.start(AppStart.launchIntent("calendarpage://splash/proactive?promotion_name=$name")).activity!!
                fun text(id: Int) = page.findViewById<TextView>(id)!!.text.toString()
                // waitFor polls until the year price reads the expected text; a null result means
                // it never did.
                assertTrue(name, waitFor { text(R.id.pro_sku_year_price).takeIf { it == price } } != null)
                assertEquals(name, "$3.99", text(R.id.pro_sku_month_price))
                if (name == "LOYAL1") {
                    assertEquals(page.getString(R.string.pro_details_regular_user, price, "$3.99"), text(R.id.pro_details))
                    assertTrue(page.getString(R.string.pro_benefits_events_tasks) in ViewDump.texts(page.findViewById(R.id.rv_benefits)!!))
                } else {
                    assertEquals(page.getString(R.string.general_get_now), text(R.id.pro_continue_text))
                    // The offer saves 29.99 - 17.99 on the plan's full year.
                    assertEquals(page.getString(R.string.phrase_year_save_money, "$12.00"), text(R.id.pro_sku_year_save))
                }
                // Continue and the Yearly row ask Play for the page's plan and offer, the Monthly row for the month.
                for ((id, asked) in listOf(R.id.pro_continue_layout to token, R.id.pro_sku_month_layout to "token-subscription-month-v1",
                        R.id.pro_sku_year_layout to token)) {
                    page.findViewById<View>(id)!!.performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    // launchedOfferTokens keeps every token sent, so its last entry is the one
                    // this click asked for.
                    assertEquals(name, asked, play.launchedOfferTokens.lastOrNull())
                }
                assertEquals(name, page, play.launchedFlows.lastOrNull())
                if (name == "LOYAL1") {
                    // Back offers a share instead; sharing the sheet's card unlocks the extra discount.
                    assertFalse(page.findViewById<View>(R.id.pro_continue_off)!!.isShown)
                    // Back shows a confirm dialog; confirming it opens the share sheet checked
                    // next.
                    page.onBackPressed()
                    ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
                    val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
                    shadowOf(Looper.getMainLooper()).idle()
                    assertTrue(page.getString(R.string.phrase_loyal_user_reward) in ViewDump.texts(sheet.findViewById(R.id.cl_share)!!))
                    val share = sheet.findViewById<TextView>(R.id.tv_share)!!
                    assertEquals(page.getString(R.string.general_share), share.text.toString())
                    share.performClick()
                    // The share goes out through a chooser: the sent intent is the chooser's
                    // EXTRA_INTENT, a send action carrying a stream Uri for the card.
                    val sent = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                    assertEquals(Intent.ACTION_SEND, sent.action)
                    assertNotNull(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                    // The page is brought back after the share, and the unlocked discount is then
                    // expected on it.
                    AppStart.comeBack(page)
                    assertTrue(page.findViewById<View>(R.id.cl_offer_tip)!!.isShown && page.findViewById<View>(R.id.pro_continue_off)!!.isShown)
                    // v4 at 29.99 is 25% off v5's 39.99.
                    assertEquals(page.getString(R.string.phrase_additional_off_regular_user, 25), text(R.id.pro_continue_off))
                    // The offer price still shows the page's $39.99, while Continue now buys v4.
                    assertEquals(price, text(R.id.pro_sku_year_price_offer_thru))
                    page.findViewById<View>(R.id.pro_continue_layout)!!.performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    // After the share, Continue asks for v4's base plan, not v5 and not v4's
                    // year40off offer.
                    assertEquals("token-subscription-annual-v4", play.launchedOfferTokens.lastOrNull())
                }
            }
            assertFalse(BillingManagerApp.isPremium())
        } finally {
            LocalBillingClient.uninstall()
            AppStart.closeAll()
            PromotionStrategyTest.forgetTimers()
        }
    }

    @Test
    @Config(sdk = [35], shadows = [LocalWearable.ShadowGoogleApiAvailability::class])
    fun runningSalesPagesCountDownTheSaleAndBuyTheOfferTheyShowWhateverOrderPlayListsThePlans() {
        val play = installPlayForStart()
        // Play lists v3 and v2 before v2's year30offv1 offer, which the sale pages show and sell.
        val year = "calendar_subscription_annual.v2"
        play.products[year] = LocalBillingClient.subscription(year, LocalBillingClient.plan("subscription-annual-v3", 59_990_000L),
            LocalBillingClient.plan("subscription-annual-v2", 35_990_000L),
            LocalBillingClient.plan("subscription-annual-v2", 35_990_000L, "year30offv1", 25_190_000L))
        // Reflection opens IndexedPromotion's startTime and endTime fields, so each sale's period
        // can be moved to now; index 0 is the start and index 1 the end.
        val period = listOf("startTime", "endTime").map { IndexedPromotion::class.java.getDeclaredField(it).apply { isAccessible = true } }
        val sales = listOf(PromotionName.BlackFriday, PromotionName.Christmas)
            .map { (PromotionManager.findPromotion(it)!!.strategy as SalePromotion).promotion }
        // Each sale's real start and end are saved first, so putBack can restore them.
        val saleDates = sales.map { sale -> period.map { it.getLong(sale) } }
        // Restores sale s's saved period, sets its state back to NONE and clears the tracker's
        // record of it, so the next sale and later tests see the promotion as it was.
        fun putBack(s: Int) {
            period.forEachIndexed { i, f -> f.setLong(sales[s], saleDates[s][i]) }
            sales[s].state.setValue(PromotionStatus.NONE)
            PromotionTracker.clearPromotion(sales[s].promotionName)
        }
        try {
            for ((s, sale) in sales.withIndex()) {
                val name = sale.promotionName.name
                // The sale began yesterday and has 75 hours left; its notification's link opens its page.
                period.forEachIndexed { i, f -> f.setLong(sale, System.currentTimeMillis() + if (i == 0) -86_400_000L else 75 * 3_600_000L) }
                val page = AppStart.start(AppStart.launchIntent("calendarpage://splash/proactive?promotion_name=$name")).activity!!
                // The clock shows the 74:59 left, as the Mine tab's card for the sale does, and ticks down.
                fun clock() = ViewDump.texts(page.findViewById(R.id.pro_count_down_time)!!).joinToString("")
                val shown = clock()
                // By the first draw, a few milliseconds of the 75 hours have passed, so the clock
                // reads 74 hours 59 minutes; its texts are joined without separators, so only the
                // leading digits are checked.
                assertTrue("$name $shown", shown.startsWith("7459"))
                // A real second and 1.5 s of looper time both pass before the clock is read again.
                Thread.sleep(1_000)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
                // The joined digit strings compare the same way as the times they show, because
                // both readings of 74:59 have the same number of digits.
                assertTrue("$name ${clock()}", clock() < shown)
                // Continue and the Yearly row ask Play for the offer the page shows.
                for (id in listOf(R.id.pro_continue_layout, R.id.pro_sku_year_layout)) {
                    page.findViewById<View>(id)!!.performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    // Both clicks must ask for v2's year30offv1 token, even though Play lists the
                    // base plans first.
                    assertEquals(name, "token-subscription-annual-v2-year30offv1", play.launchedOfferTokens.lastOrNull())
                }
                // Each page is closed and its sale restored before the next sale is moved, so only
                // one sale runs at a time.
                AppStart.closeAll()
                putBack(s)
            }
            assertFalse(BillingManagerApp.isPremium())
        } finally {
            LocalBillingClient.uninstall()
            AppStart.closeAll()
            // Every sale is put back here, because a failure partway through can leave any of them
            // moved.
            sales.indices.forEach { putBack(it) }
            PromotionStrategyTest.forgetTimers()
        }
    }

    @Test
    fun firstProPagesOpenTheAnswerOfATappedQuestion() {
        ShadowEnvironment.addExternalDir("sdcard")
        // The three first pro page classes share the same FAQ row and view ids, so one check
        // serves all of them.
        for (cls in listOf(ProActivityFirst::class.java, ProActivityFirstComparison::class.java, ProActivityFirstTest::class.java)) {
            val page = Robolectric.buildActivity(cls).setup().get()
            val trial = page.findViewById<View>(R.id.pro_first_faq_trial)!!
            val body = trial.findViewById<View>(R.id.pro_first_faq_body)
            assertEquals(cls.simpleName, page.getString(R.string.pro_first_faq_trial_question),
                trial.findViewById<TextView>(R.id.pro_first_faq_question).text.toString())
            // The answer starts collapsed; tapping the header expands it in place.
            assertEquals(cls.simpleName, View.GONE, body.visibility)
            trial.findViewById<View>(R.id.pro_first_faq_header).performClick()
            assertEquals(cls.simpleName, View.VISIBLE, body.visibility)
            assertEquals(cls.simpleName, page.getString(R.string.pro_first_faq_trial_answer),
                trial.findViewById<TextView>(R.id.pro_first_faq_answer).text.toString())
        }
    }
}
