package com.ralrazo.aurora.manager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.lorberio.googlebilling.BillingManager as GoogleBilling

/**
 * J37: nobody is pro until Play reports a purchase; a completed lifetime purchase that reaches the
 * billing client's purchase update unlocks pro.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PurchaseUpdateTest {

    @After
    fun tearDown() {
        // The product cache outlives this test's application: drop the purchase made here.
        GoogleBilling.getInstance().getProductCache().getProductData("inapp").apply {
            purchaseMap.remove(ORDER_ID)
            purchaseRecordMap.remove(ORDER_ID)
            foreverPurchaseMap.remove(ORDER_ID)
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
    }

    companion object {
        const val ORDER_ID = "GPA.purchase-update-test"
    }
}
