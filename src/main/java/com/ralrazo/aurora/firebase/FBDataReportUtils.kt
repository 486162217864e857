package com.ralrazo.aurora.firebase

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import com.android.billingclient.api.Purchase
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.AppSkuPrice
import com.lorberio.googlebilling.bean.AppPurchase
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.model.StorageMapEntry
import com.facebook.appevents.AppEventsLogger
import com.facebook.appevents.internal.AutomaticAnalyticsLogger
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import kotlinx.parcelize.Parcelize
import org.json.JSONException

object FBDataReportUtils {

    /**
     * Created when this object is first used, and it needs the application to be set by then,
     * because of the non-null assertion.
     */
    private val logger = AppEventsLogger.newLogger(MainApplication.instance!!)

    private val gsonLazy = lazy { Gson() }
    /**
     * Keyed by product id, with the last reported purchase token as the value.
     */
    private val storageMapLazy = lazy {
        StorageMapEntry<String, String>("purchase_id_token")
    }

    val gson: Gson by gsonLazy
    val storageMapEntry: StorageMapEntry<String, String> by storageMapLazy

    @JvmStatic
    fun fetchDeferredAppLink(activity: Activity) {
        AppLinkData.fetchDeferredAppLinkData(activity) { data ->
            if (data != null) {
                try {
                    // The install source is reported for any deferred link, even one with no
                    // usable target URI. A blank URI is not reported as a deep link.
                    DataReportUtils.reportInstallSource("fb")
                    data.targetUri?.toString()?.takeIf { it.isNotBlank() }?.let {
                        DataReportUtils.reportDeepLink(it)
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
        }
    }

    @JvmStatic
    fun reportInAppPurchases(appPurchases: List<AppPurchase>) {
        appPurchases
            .processNewPurchases()
            .forEach { purchase ->
                val productId = purchase.products.firstOrNull() ?: return

                val inAppSkuDetailsList = BillingManager.getInAppSkuDetails2()
                val skuDetails = BillingManager.findSkuDetails(inAppSkuDetailsList, productId)
                    ?: return@forEach

                try {
                    val params = Bundle().apply {
                        putString("currency", skuDetails.getInAppAppSkuPrice()?.priceCurrencyCode)
                        // The price is in micros, so 4,990,000 becomes 4.99. A missing price
                        // reports 0.
                        putFloat("value", (skuDetails.getInAppAppSkuPrice()?.priceAmountMicros ?: 0L) / 1_000_000f)
                        putString("transaction_id", purchase.purchaseToken)
                        putParcelableArrayList(
                            "items", arrayListOf(Item(skuDetails.sku, skuDetails.title))
                        )
                    }

                    DataReportUtils.reportEvent("purchase", params)
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }

                skuDetails.getInAppAppSkuPrice()?.let {
                    val purchaseDetailsJson = gson.toJson(
                        PurchaseInfo(
                            productId = productId,
                            purchaseTime = purchase.purchaseTime.toString(),
                            purchaseToken = purchase.purchaseToken,
                            packageName = purchase.packageName,
                            autoRenewing = purchase.isAutoRenewing
                        )
                    )
                    val productDetailsJson = gson.toJson(
                        ProductInfo(skuDetails, "", it)
                    )

                    AutomaticAnalyticsLogger.logPurchase(
                        purchaseDetailsJson,
                        productDetailsJson,
                        false
                    )
                }
            }
    }

    @JvmStatic
    fun reportBillingPurchases(purchaseList: List<Purchase>?, basePlanId: String?, offerId: String?) {
        try {
            // A null or empty list reports nothing. Wrapping each Purchase in an AppPurchase
            // happens inside the try, so its failures are reported as exceptions.
            purchaseList?.takeIf { it.isNotEmpty() }
                ?.map { AppPurchase(it) }
                ?.let {
                    reportPurchaseList(it, basePlanId, offerId)
                }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    @JvmStatic
    fun reportPurchaseList(purchases: List<AppPurchase>?, basePlanId: String?, offerId: String?) {
        purchases?.forEach { purchase ->
            when {
                // The subscription check runs first, so a purchase matching both checks is
                // reported only as a subscription.
                BillingManager.hasAnnualOrMonthSku(*purchase.products.toTypedArray()) ->
                    reportSubsPurchases(arrayListOf(purchase), basePlanId, offerId)

                BillingManager.hasDonateOrSubsSku(*purchase.products.toTypedArray()) ->
                    reportInAppPurchases(arrayListOf(purchase))
            }
        }
    }

    @JvmStatic
    fun reportSubsPurchases(appPurchases: List<AppPurchase>, basePlanId: String?, offerId: String?) {
        appPurchases
            .processNewPurchases()
            .forEach { purchase ->
                val productId = purchase.products.firstOrNull() ?: return

                // Without a base plan no price can be found. The token has already been stored by
                // processNewPurchases, so this purchase will not be reported on a later call
                // either.
                if (basePlanId.isNullOrEmpty()) return

                val subsSkuDetailsList = BillingManager.getSubsSkuDetails2()
                val skuDetails = BillingManager.findSkuDetails(subsSkuDetailsList, productId)
                    ?: return@forEach

                val priceItem = skuDetails.findSubsAppSkuPriceByTagInPlan(basePlanId, offerId)

                priceItem?.let {
                    val purchaseDetailsJson = gson.toJson(
                        PurchaseInfo(
                            productId = productId,
                            purchaseTime = purchase.purchaseTime.toString(),
                            purchaseToken = purchase.purchaseToken,
                            packageName = purchase.packageName,
                            autoRenewing = purchase.isAutoRenewing
                        )
                    )
                    val productDetailsJson = gson.toJson(
                        ProductInfo(skuDetails, basePlanId, priceItem)
                    )

                    AutomaticAnalyticsLogger.logPurchase(
                        purchaseDetailsJson,
                        productDetailsJson,
                        true
                    )
                }
            }
    }

    /**
     * Keeps only purchases made within the last day whose token has not been reported yet,
     * and remembers the reported tokens per product.
     */
    fun List<AppPurchase>.processNewPurchases(): List<AppPurchase> {
        val result = mutableListOf<AppPurchase>()
        val now = System.currentTimeMillis() / 1000
        val updatedTokens = mutableMapOf<String, String>()

        forEach { purchase ->
            try {
                val productId = purchase.products[0]
                val purchaseTime = purchase.purchaseTime
                val purchaseToken = purchase.purchaseToken

                // Drops purchases older than 24 hours. purchaseTime is in milliseconds and is
                // divided by 1000 to compare with now in seconds, so a purchase at 90,000 s ago is
                // skipped and one at 80,000 s ago is kept.
                if (now - purchaseTime / 1000 > 24 * 60 * 60 ) return@forEach
                // One token is stored per product, so a repeat of the last reported token for that
                // product is skipped. An older token for the same product is not remembered and
                // would pass again.
                if (storageMapEntry.get(productId)  == purchaseToken) return@forEach

                updatedTokens[productId] = purchaseToken
                result.add(purchase)
            } catch (e: JSONException) {
                // skip this purchase
            }
        }

        // Tokens are written only after the whole list is checked. If two new purchases share a
        // product, the later one in the list is the one stored.
        updatedTokens.forEach { (k, v) -> storageMapEntry.put(k, v) }
        return result
    }

    @JvmStatic
    fun logEventSafely(eventName: String, bundle: Bundle? = null) {
        try {
            logger.logEvent(eventName, bundle)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    @Parcelize
    data class Item(
        val item_id: String,
        val item_name: String
    ) : Parcelable

    @Parcelize
    class ProductInfo(
        val type: String,
        val title: String,
        val description: String,
        val subscriptionPeriod: String,
        val price_amount_micros: Long,
        val price_currency_code: String,
        val freeTrialPeriod: String
    ) : Parcelable {
        /**
         * Period, amount and currency come from the base plan's price, while the free trial comes
         * from the matched offer price. A yearly-freetrial tag without an old trial period reports
         * the billing period as the trial.
         */
        constructor(appSkuDetails: AppSkuDetails, basePlanId: String, appSkuPrice: AppSkuPrice) : this(
            type = appSkuDetails.type,
            title =  appSkuDetails.title,
            description =  appSkuDetails.description,
            subscriptionPeriod =  appSkuDetails.getSubsAppSkuPrice(basePlanId)?.billingPeriod ?: "",
            price_amount_micros =  appSkuDetails.getSubsAppSkuPrice(basePlanId)?.priceAmountMicros ?: 0,
            price_currency_code = appSkuDetails.getSubsAppSkuPrice(basePlanId)?.priceCurrencyCode ?: "",
            freeTrialPeriod = appSkuPrice.oldFreeTrialPeriod?: if(appSkuPrice.tags.contains("yearly-freetrial")) appSkuPrice.billingPeriod else ""
        )
    }

    /**
     * Purchase details serialized to JSON for the Facebook purchase logger.
     */
    @Parcelize
    class PurchaseInfo(
        val productId: String,
        val purchaseTime: String,
        val purchaseToken: String,
        val packageName: String,
        val autoRenewing: Boolean
    ) : Parcelable
}
