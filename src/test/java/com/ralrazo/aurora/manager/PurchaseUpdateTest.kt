package com.ralrazo.aurora.manager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.lorberio.googlebilling.BillingManager as GoogleBilling

/**
 * Nobody is pro until Play reports a purchase; a completed lifetime purchase that reaches the
 * billing client's purchase update unlocks pro, for the pro pages' gate (BillingManagerApp) too;
 * the product details Play returns give the prices those pages read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PurchaseUpdateTest {

    @After
    fun tearDown() {
        // The product cache outlives this test's application: drop the purchase and details set here.
        GoogleBilling.getInstance().getProductCache().getProductData("inapp").apply {
            purchaseMap.remove(ORDER_ID)
            purchaseRecordMap.remove(ORDER_ID)
            foreverPurchaseMap.remove(ORDER_ID)
            productDetailsMap.clear()
        }
    }

    @Test
    fun purchaseUpdateFromPlayUnlocksPro() {
        // Android starts the manifest's content providers with the process (the Facebook SDK's
        // init provider among them, which the purchase report needs); Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        assertFalse(BillingManager.isProUser)

        val purchase = Purchase(
            """{"orderId":"$ORDER_ID","packageName":"calendar.agenda.calendarplanner.agendaplanner",""" +
                """"productId":"calendar_otp_v01","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-$ORDER_ID","acknowledged":false}""",
            "signature"
        )
        GoogleBilling.getInstance().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase)
        )

        assertTrue(BillingManager.isOtpPurchased)
        assertTrue(BillingManager.isProUser)
        assertTrue(BillingManagerApp.isPremium())
    }

    @Test
    fun productDetailsFromPlayGiveThePricesOfTheProPages() {
        // Play builds ProductDetails from its JSON; the constructor is not public.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance(
                """{"productId":"calendar_otp_v01","type":"inapp","title":"Pro","name":"Pro","description":"",""" +
                    """"oneTimePurchaseOfferDetails":{"priceAmountMicros":39990000,"priceCurrencyCode":"USD","formattedPrice":"$39.99"}}"""
            )
        GoogleBilling.getInstance().onProductDetailsLoaded("inapp", listOf(details))

        assertEquals("$39.99", BillingManagerApp.findSkuDetails(BillingManagerApp.inAppSkuDetails, "calendar_otp_v01")?.inAppPrice)
    }

    companion object {
        const val ORDER_ID = "GPA.purchase-update-test"
    }
}
