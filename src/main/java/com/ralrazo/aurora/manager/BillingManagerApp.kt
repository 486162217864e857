/*
 * Keeps a purchased flag and a cancelled flag per product ID in shared preferences, and sorts
 * product IDs into monthly, yearly, one-time and donation groups, so that isPremium can be
 * answered from stored flags alone. initBilling hands a BillingListener to BillingManager. Its
 * callbacks rewrite the flags from query results, cache loaded product details as JSON, and
 * compare subscription state before and after each query to notify premium changes and report
 * events. The flags are only as current as the last callback that wrote them.
 */
package com.ralrazo.aurora.manager

import app.toast.ToastUtils
import android.app.Activity
import android.content.Context
import intent.StringUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.BillingHandler
import com.lorberio.googlebilling.BillingManager
import com.lorberio.googlebilling.PurchaseCallback
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.PremiumStateUtils
import mediation.ad.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object BillingManagerApp {

    /**
     * Passes the activity to the shared BillingManager instance; how it is used is decided there.
     */
    fun bindMainActivity(mainActivity: MainActivity) {
        BillingManager.getInstance().attachMainActivity(mainActivity)
    }

    /**
     * The nullable context is forwarded unchanged to the shared BillingManager.
     */
    fun connectBilling(context: Context?) {
        BillingManager.getInstance().connect(context)
    }

    // 是否已购买
    fun isPurchased(productId: String) = SharedPrefUtils.readBoolean("purchase_buy__${productId}")
    /**
     * Reports only when the flag is set to true, so clearing a flag is never reported. The key is
     * "purchase_buy__" plus the product ID, the same key isPurchased reads.
     */
    fun setPurchased(productId: String, isPurchased: Boolean) {
        if (isPurchased) {
            DataReportUtils.reportPurchased(productId)
        }
        SharedPrefUtils.putBoolean("purchase_buy__${productId}", isPurchased)
    }

    /**
     * Builds a new list on each call, monthly IDs first and then yearly IDs. This list is what the
     * listener offers as subscription IDs and what clearSubsPurchases resets.
     */
    fun getSubsProductIds(): List<String> {
        val productIds = arrayListOf<String>()
        productIds.addAll(monthlyProductIds)
        productIds.addAll(yearlyProductIds)
        return productIds
    }

    /**
     * Uses its own key prefix, separate from the purchased flags. In this file it is set to true
     * only when a queried subscription is not auto-renewing, and nothing here sets it back to
     * false.
     */
    fun isSubsCancelled(productId: String) = SharedPrefUtils.readBoolean("subs_cancel__${productId}")

    fun setSubsCancelled(productId: String, isCancelled: Boolean) {
        SharedPrefUtils.putBoolean("subs_cancel__${productId}", isCancelled)
    }


    /**
     * Returns a copy of the one-time IDs only. Donation IDs are not included, so the listener
     * offers only one-time products as in-app products.
     */
    fun getOneTimeProductIds(): List<String> {
        val productIds = arrayListOf<String>()
        productIds.addAll(oneTimeProductIds)
        return productIds
    }

    // 是否是终身商品
    fun isOneTimeProduct(vararg productIds: String): Boolean {
        // Returns true if any given ID is in the one-time list; called with no IDs it returns
        // false.
        return containsAny(oneTimeProductIds, *productIds)
    }

    // 是否有终身购买
    fun isOneTimePurchased(): Boolean {
        // Returns at the first one-time ID whose stored flag is true.
        oneTimeProductIds.forEach { productId ->
            if (productId != null && isPurchased(productId)) {
                return true
            }
        }
        return false
    }

    /**
     * Only yearly and monthly IDs count as subscriptions; one-time and donation IDs do not.
     */
    fun isSubsProduct(vararg sku: String): Boolean {
        return isYearlyProduct(*sku) || isMonthlyProduct(*sku)
    }

    fun isYearlyProduct(vararg productIds: String): Boolean {
        return containsAny(yearlyProductIds, *productIds)
    }

    fun isMonthlyProduct(vararg productIds: String): Boolean {
        return containsAny(monthlyProductIds, *productIds)
    }

    // 是否有年订阅购买
    fun isYearlyPurchased(): Boolean {
        yearlyProductIds.forEach { productId ->
            if (productId != null && isPurchased(productId)) {
                return true
            }
        }
        return false
    }

    // 是否有月订阅购买
    fun isMonthlyPurchased(): Boolean {
        monthlyProductIds.forEach { productId ->
            if (productId != null && isPurchased(productId)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the constant list itself, unlike the subscription and one-time getters, which return
     * copies.
     */
    fun getMonthlyProductIds(): List<String> = monthlyProductIds

    /**
     * Checks each requested ID against the list and returns on the first match. A null list or no
     * IDs gives false. For example, containsAny(yearlyProductIds, "x", "calendar_annual_full") is
     * true on the second ID.
     */
    fun containsAny(data: List<String>?, vararg productIds: String): Boolean {
        data?.also {
            productIds.forEach { productId ->
                if (it.contains(productId)) {
                    return true
                }
            }
        }
        return false
    }

    fun hasFreeTrial(skuDetail: AppSkuDetails?): Boolean {
        // A null detail counts as having no trial.
        return skuDetail != null && !StringUtils.isEmpty(skuDetail.freeTrialPeriod)
    }

    /**
     * Premium comes from any stored flag in the monthly, yearly or one-time groups, or from any of
     * the three MainApplication debug flags. Donation purchases never make the user premium.
     */
    fun isPremium() = isMonthlyPurchased() || isYearlyPurchased() || isOneTimePurchased() || MainApplication.isDebugPermanent || MainApplication.isDebugAnnual || MainApplication.isDebugMonthly


    /**
     * Reads and parses the cached JSON on every access, so each read returns a new list. Any
     * exception thrown while reading or parsing yields an empty list.
     */
    val skuSubsDetails: List<AppSkuDetails>
        get() {
            return try {
                val stringData = SharedPrefUtils.readString("product_subs_details")
                Gson().fromJson(stringData, object : TypeToken<List<AppSkuDetails>>() {}.type)
            } catch (_: Exception) {
                arrayListOf()
            }
        }

    /**
     * Same as skuSubsDetails, but reads the in-app cache written by saveInAppSkuDetails.
     */
    val inAppSkuDetails: List<AppSkuDetails>
        get() {
            return try {
                val stringData = SharedPrefUtils.readString("product_inapp_details")
                Gson().fromJson(stringData, object : TypeToken<List<AppSkuDetails>>() {}.type)
            } catch (_: Exception) {
                arrayListOf()
            }
        }

    /**
     * Searches only the subscription cache, never the in-app cache. An empty ID returns null
     * before the cache is parsed.
     */
    fun getSubsSkuDetail(querySku: String): AppSkuDetails? {
        if (!StringUtils.isEmpty(querySku)) {
            val details = findSkuDetails(skuSubsDetails, querySku)
            if (details != null) {
                return details
            }
        }
        return null
    }

    /**
     * A linear scan on exact sku equality, so when a sku appears twice the first match wins.
     */
    fun findSkuDetails(
        skuDetails: List<AppSkuDetails>?,
        querySku: String,
    ): AppSkuDetails? {
        if (StringUtils.isEmpty(querySku)) {
            return null
        }
        if (skuDetails != null) {
            for (goods in skuDetails) {
                if (querySku == goods.sku) {
                    return goods
                }
            }
        }
        return null
    }

    // 是否是捐赠商品
    fun isDonateProduct(vararg productIds: String) = containsAny(donateProductIds, *productIds)


    /**
     * Registers a new listener with the application context. Its callbacks are what fill the flags
     * and detail caches used by the rest of this object.
     */
    fun initBilling() {
        BillingManager.init(MainApplication.appContext, BillingListener())
    }

    /**
     * If serialization throws, an empty string is stored, which replaces any earlier cache.
     */
    fun saveSubsSkuDetails(skuDetails: List<AppSkuDetails>?) {
        val listJson = try {
            Gson().toJson(skuDetails)
        } catch (_: Exception) {
            ""
        }
        SharedPrefUtils.putString("product_subs_details", listJson)
    }

    /**
     * Same as saveSubsSkuDetails, but for the in-app cache read by inAppSkuDetails.
     */
    fun saveInAppSkuDetails(skuDetails: List<AppSkuDetails>?) {
        val listJson = try {
            Gson().toJson(skuDetails)
        } catch (_: Exception) {
            ""
        }
        SharedPrefUtils.putString("product_inapp_details", listJson)
    }

    /**
     * Resets only the purchased flags; cancellation flags are left as they are. Called when a
     * subscription query returns no purchases.
     */
    fun clearSubsPurchases() {
        getSubsProductIds().forEach { productId ->
            setPurchased(productId, false)
        }
    }

    // 启动购买
    fun launchPurchase(
        activity: Activity?,
        productId: String?,
        callback: PurchaseCallback?,
        basePlanId: String,
        vararg useTags: String,
    ) {
        // Forwards all arguments unchanged, including the base plan and tags.
        BillingManager.getInstance().launchBillingFlow(activity, productId, callback, basePlanId, *useTags)
    }

    /**
     * Membership in this list decides isYearlyProduct and isYearlyPurchased, and marks a product
     * as able to replace an active monthly one.
     */
    @JvmField
    val yearlyProductIds =
        listOf("calendar_subscription_annual.v1", "calendar_annual_full")

    @JvmField
    val monthlyProductIds =
        listOf("calendar_subscription_month.v1")

    // 終身版
    @JvmField
    val oneTimeProductIds =
        listOf("calendar_otp_v01", "calendar_otp_fullp.v1")

    /**
     * The listener treats these as consumable. They are neither subscription nor one-time
     * products, so they do not affect isPremium.
     */
    @JvmField
    val donateProductIds =
        listOf("donate.lollipop", "donate.chocolatebar", "donate.coffee", "donate.burgermeal", "donate.bigdinner")

    /**
     * Receives BillingManager callbacks and reads and writes state only through the enclosing
     * object's functions.
     */
    class BillingListener : BillingHandler() {
        override fun getNetworkErrorResId(): Int {
            return R.string.network_error_and_check
        }

        override fun onException(e: Exception) {
            DataReportUtils.reportException(e)
        }

        override fun provideSubsProductIds() = getSubsProductIds()

        override fun provideInAppProductIds() = getOneTimeProductIds()

        override fun isDebugMode(): Boolean {
            return false
        }

        override fun onBillingDisconnected() {

        }

        // With an empty list no flags change; a toast is shown only on restore, so one-time flags
        // are never cleared here. Otherwise each PURCHASED purchase sets the flags of all its
        // products. For any other state the flags are left alone, but an event named
        // "<product>_<state>" is reported if that product was already flagged. The restore toast
        // depends on whether at least one purchase was PURCHASED.
        override fun onInAppPurchasesResult(
            context: Context,
            inAppProductIds: List<String>,
            isRestore: Boolean,
            billingResult: BillingResult,
            purchasesList: List<Purchase>,
        ) {
            if (purchasesList.size == 0) {
                if (isRestore) {
                    ToastUtils.show(context, R.string.billing_base_no_restore)
                }
                return
            }
            var purchasePro = false
            purchasesList.forEach { purchaseInfo ->
                if (purchaseInfo.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    purchaseInfo.products.forEach { product ->
                        setPurchased(product, true)
                    }
                    purchasePro = true
                } else {
                    purchaseInfo.products.forEach { product ->
                        if (isPurchased(product)) {
                            DataReportUtils.reportEvent("${product}_${purchaseInfo.purchaseState}")
                        }
                    }
                }
            }
            if (isRestore) {
                if (purchasePro) {
                    ToastUtils.show(context, R.string.billing_base_restored)
                } else {
                    ToastUtils.show(context, R.string.billing_base_no_restore)
                }
            }
        }

        override fun isConsumableProduct(vararg productIds: String) = isDonateProduct(*productIds)

        // Returns [new, old]. new is the details of the requested product, or null if it is
        // absent. old is filled only when a yearly product is requested while a monthly flag is
        // set and no yearly or one-time flag is set; it is the last flagged monthly product in the
        // list. For example, requesting "calendar_annual_full" with only the monthly flag set
        // returns [annual details, monthly details].
        override fun getUpgradeProductDetails(
            productId: String,
            productDetailsList: List<ProductDetails>,
        ): Array<ProductDetails?> {
            var oldProductDetails: ProductDetails? = null
            var newProductDetails: ProductDetails? = null
            // Must match the condition in getQueryProductIds, which is what puts the monthly
            // details into productDetailsList.
            val isUpgrade =
                isYearlyProduct(productId) && isMonthlyPurchased() && !isYearlyPurchased() && !isOneTimePurchased()
            for (skuDetails in productDetailsList) {
                val currentProductId = skuDetails.productId
                if (productId == currentProductId) {
                    newProductDetails = skuDetails
                } else if (isUpgrade && isMonthlyProduct(currentProductId) && isPurchased(
                        currentProductId
                    )
                ) {
                    oldProductDetails = skuDetails
                }
            }
            return arrayOf(newProductDetails, oldProductDetails)
        }

        // With an empty list, every subscription flag is cleared and the method returns before any
        // reporting. Otherwise the flags are rewritten from the returned purchases, and state
        // before and after is compared.
        override fun onSubsPurchasesResult(
            context: Context,
            subsProductIds: List<String>,
            isRestore: Boolean,
            billingResult: BillingResult,
            purchasesList: List<Purchase>,
        ) {
            if (purchasesList.size == 0) {
                clearSubsPurchases()
                if (isRestore) {
                    ToastUtils.show(context, R.string.billing_base_no_restore)
                }
                return
            }
            // Taken before the flags are rewritten, so the comparisons below can detect a change.
            val isSubscribedPre = isMonthlyPurchased() || isYearlyPurchased()
            var hasCancelledPre = false
            // Collects the IDs that are flagged purchased but not yet cancelled. Products that
            // come back auto-renewing are removed below; any that remain are reported when the
            // user has ended up non-premium.
            val productIdListForCancel = arrayListOf<String>()
            subsProductIds.forEach { skuId ->
                hasCancelledPre = hasCancelledPre || isSubsCancelled(skuId)
                if (!isSubsCancelled(skuId) && isPurchased(skuId)) {
                    productIdListForCancel.add(skuId)
                }
            }
            val purchasedSkuList = arrayListOf<String>()
            var hasCancelledCur = false
            // A non-auto-renewing product is marked cancelled and reported again on every query
            // that returns it.
            purchasesList.forEach { purchase ->
                purchase.products.forEach { product ->
                    if (!purchase.isAutoRenewing) {
                        DataReportUtils.reportSubsCancelled(product)
                        // 设置此商品为取消状态
                        setSubsCancelled(product, true)
                    } else {
                        productIdListForCancel.remove(product)
                    }
                }
                hasCancelledCur = hasCancelledCur || purchase.isAutoRenewing
                purchasedSkuList.addAll(purchase.products)
            }
            // Every subscription ID is rewritten. It becomes true only if some returned purchase
            // contains it, whatever that purchase's state; all others become false.
            subsProductIds.forEach { skuId ->
                setPurchased(skuId, purchasedSkuList.contains(skuId))
            }
            val isSubscribedCur = isMonthlyPurchased() || isYearlyPurchased()
            if (isSubscribedCur) {
                if (isRestore) {
                    ToastUtils.show(context, R.string.billing_base_restored)
                }
            }
            // Notifies on a change in either direction, gained or lost.
            if (isSubscribedPre != isSubscribedCur) {
                PremiumStateUtils.notifyChanged()
            }
            if (isSubscribedCur && !isSubscribedPre) {
                DataReportUtils.reportEvent("app_store_subscription_convert")
            }
            if (hasCancelledCur && !hasCancelledPre) {
                DataReportUtils.reportEvent("app_store_subscription_cancel")
            }

            // 用户订阅已经过期了
            if (!isPremium() && productIdListForCancel.size > 0) {
                // Only the last remaining ID is reported. For example, [monthly, yearly] reports
                // the yearly ID.
                val securtyId = productIdListForCancel[productIdListForCancel.size - 1]
                DataReportUtils.reportSubsCancelled(securtyId)
            }

            // Runs on every non-empty query; the empty-list branch has already returned.
            DataReportUtils.reportSubsQueried()
        }

        override fun onPurchaseHistoryResult(
            billingResult: BillingResult,
            list: List<PurchaseHistoryRecord>,
        ) {
            if (!list.isEmpty()) {

            } else {

            }
        }

        override fun onBillingResult(billingResult: BillingResult) {

        }

        override fun onConsumeResult(billingResult: BillingResult, vararg productIds: String) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productIds.forEach { productId ->

                }
            }
        }

        override fun onPurchaseFailed(vararg productIds: String) {

        }

        // Caches the details so inAppSkuDetails can serve them later without a query.
        override fun onInAppSkuDetailsLoaded(appSkuDetails: List<AppSkuDetails>) {
            saveInAppSkuDetails(appSkuDetails)
        }

        // Caches the details so skuSubsDetails and getSubsSkuDetail can find them later.
        override fun onSubsSkuDetailsLoaded(appSkuDetails: List<AppSkuDetails>) {
            saveSubsSkuDetails(appSkuDetails)
        }

        // The list starts with the requested ID. Under the same condition as
        // getUpgradeProductDetails it adds every monthly ID. For example, requesting a yearly
        // product while only monthly is active gives [that yearly ID,
        // "calendar_subscription_month.v1"].
        override fun getQueryProductIds(productId: String): ArrayList<String> {
            val canMerge =
                isYearlyProduct(productId) && isMonthlyPurchased() && !isYearlyPurchased() && !isOneTimePurchased()
            val skuList = arrayListOf<String>()
            skuList.add(productId)
            if (canMerge) {
                skuList.addAll(getMonthlyProductIds())
            }
            return skuList
        }

        override fun isNetworkAvailable(): Boolean {
            // Always checks with the application context, not a caller's context.
            return NetworkUtils.isNetworkAvailable(MainApplication.appContext)
        }

        // Empty IDs are skipped. The premium change is notified every time, even if only donation
        // IDs were given or no flag was set.
        override fun onPurchaseSuccess(vararg productIds: String) {
            productIds.forEach { skuId ->
                if (!StringUtils.isEmpty(skuId)) {
                    setPurchased(skuId, true)
                }
            }
            PremiumStateUtils.notifyChanged()
        }
    }
}
