package com.ralrazo.aurora.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lorberio.googlebilling.AppSkuDetails
import com.lorberio.googlebilling.BillingConfig
import com.lorberio.googlebilling.ConnectScene
import com.lorberio.googlebilling.BillingManager as GoogleBillingHelper
import com.lorberio.googlebilling.InAppState
import com.lorberio.googlebilling.ProductCache
import com.lorberio.googlebilling.PurchaseListener
import com.lorberio.googlebilling.SubsState
import com.lorberio.googlebilling.bean.AppPurchaseHistoryRecord
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseProActivity
import com.ralrazo.aurora.dialog.PurchaseRestoreDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.firebase.FBDataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import intent.StringUtils
import java.lang.reflect.Type

/**
 * Central lookup for product lists and purchase state; every status query goes through the billing
 * helper's product data manager.
 */
object BillingManager {
    val donateSkus = listOf(
        "donate.lollipop",
        "donate.chocolatebar",
        "donate.coffee",
        "donate.burgermeal",
        "donate.bigdinner",
    )

    private val otpSkus = listOf(
        "calendar_otp_v01",
        "calendar_otp_fullp.v1",
        "calendar_otp_v02"
    )

    //年订阅
    val annualSkus = listOf(
        "calendar_subscription_annual.v1",
        "calendar_subscription_annual.v2",
        "calendar_annual_full",
        "calendar_subscription_annual.test"            //测试账号
    )


    //月订阅
    val monthSkus = listOf(
        "calendar_subscription_month.v1"
    )

    //季度订阅
    val quarterSkus = listOf(
        "calendar_removeads_sub_quarter"
    )


    @JvmStatic
    val isMonthSubActive get() = isActiveState(queryMonthSubsStatus())

    @JvmStatic
    val isQuarterSubActive get() = isActiveState(queryQuarterSubsStatus())

    /**
     * True when the billing data reports an active one-time purchase, or, failing that, when any
     * one-time product is flagged as bought in local preferences.
     */
    @JvmStatic
    val isOtpPurchased
        get(): Boolean {
            val p = getOtpStatus()
            if (isInAppActive(p)) {
                return true
            }
            return hasAnyPurchased(otpSkus)
        }

    /**
     * Called with no product ids, so the result is whatever overall subscription state the product
     * data manager reports for an empty id list.
     */
    @JvmStatic
    val isAnySubsActive get() = isActiveState(getSubsStatus2().first)


    /**
     * A cancelled subscription that has not yet expired still counts as active, so access lasts
     * until the end of the paid period.
     */
    @JvmStatic
    fun isActiveState(subsStatus: SubsState): Boolean {
        return subsStatus == SubsState.ACTIVE || subsStatus == SubsState.CANCELLED_VALID
    }


    @JvmStatic
    val isAnnualSubActive get() = isActiveState(queryAnnualSubsStatus())

    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Unknown base plan ids fall back to the v1 offer, so a caller always gets an offer id, never
     * null.
     */
    fun getFirstMonthOfferId(monthBasePlanId: String): String {
        return when (monthBasePlanId) {
            "subscription-month-v1" -> "firstmonthbase1v2"
            "subscription-month-v2" -> "firstmonthbase2v2"
            else -> "firstmonthbase1v2"
        }
    }

    /**
     * Mirrors getFirstMonthOfferId; the two mappings must stay in step or tag lookups and offer
     * ids will disagree.
     */
    fun getFirstMonthOfferTags(monthBasePlanId: String): Array<String> {
        return when (monthBasePlanId) {
            "subscription-month-v1" -> arrayOf("firstmonthbase1v2")
            "subscription-month-v2" -> arrayOf("firstmonthbase2v2")
            else -> arrayOf("firstmonthbase1v2")
        }
    }

    @JvmStatic
    fun initBilling() {
        GoogleBillingHelper.initialize(MainApplication.instance, object : BillingConfig() {
            // Index 0 holds the refresh result and index 1 the acknowledge result; both must be
            // true before the pro state is evaluated.
            private val flags = arrayListOf(false, false)

            override fun isPlayServicesAvailable(context: Context?) =
                    (context != null && GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)

            // Returns 0 when Play services are usable, 1 when a resolution dialog was shown, and 2
            // when the error cannot be resolved or no dialog could be built.
            override fun checkPlayServices(activity: Activity): Int {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity)
                if (resultCode == ConnectionResult.SUCCESS) {
                    //有效
                    DataReportUtils.reportEvent("billing_purchase_valid")
                    return 0
                }

                DataReportUtils.reportEvent("billing_purchase_invalid")
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    DataReportUtils.reportEvent("billing_purchase_invalid_resolve")
                    // 用户可以解决的错误，显示错误对话框
                    val dialog =
                        googleApiAvailability.getErrorDialog(activity, resultCode, 2404)
                    if (dialog != null) {
                        DataReportUtils.reportEvent("billing_purchase_invalid_resolve_show")
                        dialog.show()
                        return 1
                    }
                    DataReportUtils.reportEvent("billing_purchase_invalid_resolve_noshow")
                } else {
                    DataReportUtils.reportEvent("billing_purchase_invalid_unresolve")
                }
                return 2
            }

            override fun isNetworkAvailable(): Boolean {
                // apply returns the availability value unchanged; the block only reports which
                // case occurred.
                return NetworkMonitor.isNetworkAvailable().apply {
                    if (this) {
                        DataReportUtils.reportEvent("billing_purchase_withnet")
                    } else {
                        DataReportUtils.reportEvent("billing_purchase_nonet")
                    }
                }
            }

            override fun onError(e: Exception) {
                DataReportUtils.reportException(e)
            }

            override fun onPurchaseStart() {
                DataReportUtils.reportEvent("billing_purchase_start")
            }

            override fun onLaunchGoogle() {
                DataReportUtils.reportEvent("billing_purchase_launch_google")
            }

            override fun onQueryDetailResult(billingResult: BillingResult) {
                if (billingResult.responseCode != 0) {
                    DataReportUtils.reportEventWithParam(
                        "billing_purchase_query_detail_fail",
                        "failreason",
                        "${billingResult.responseCode} ${billingResult.debugMessage}"
                    )
                }
            }

            override fun onQueryDetail() {
                DataReportUtils.reportEvent("billing_purchase_query_detail")
            }

            override fun onPurchaseCallback(
                billingResult: BillingResult,
                purchases: MutableList<Purchase>?,
                productId: String?,
                purchaseScene: String?
            ) {
                FBDataReportUtils.reportBillingPurchases(purchases, productId, purchaseScene)

                DataReportUtils.reportEventWithParam(
                    "billing_purchase_callback",
                    "failreason",
                    "${billingResult.responseCode} ${billingResult.debugMessage}"
                )
            }

            override fun onLaunchPurchaseResult(billingResult: BillingResult, productId: String?) {
                if (billingResult.responseCode != 0) {
                    DataReportUtils.reportEventWithParam(
                        "billing_purchase_launch_google_fail",
                        "failreason",
                        "${billingResult.responseCode} ${billingResult.debugMessage}"
                    )
                }
            }

            override fun onAcknowledged(billingResult: BillingResult, success: Boolean) {
                // The acknowledge and refresh callbacks can arrive in either order, so each stores
                // its flag and then checks both.
                flags[1] = success
                checkReady()
            }

            // Runs once both flags have been reported as true
            private fun checkReady() {
                if (flags[0] && flags[1]) {
                    // Reading isProUser is posted to the main thread, and the read itself is the
                    // only work done there.
                    getHandler().post {
                        isProUser
                    }
                }
            }

            override fun onRefreshResult(billingResult: BillingResult, already: Boolean) {
                // A refresh that was not already done resets flag 0 to false and asks the order
                // status manager to rebuild from purchases.
                flags[0] = already
                checkReady()
                if (!already) {
                    SubsOrderStatusManager.refreshFromPurchases()
                }
            }

            override fun onBillingConnect(connectScene: ConnectScene, count: Int) {
            }

            override fun onBillingConnectResult(
                connectScene: ConnectScene,
                count: Int,
                billingResult: BillingResult
            ) {
            }

            override fun onQueryPurchasesResult(billingResult: BillingResult) {
            }

            override fun onPurchaseHistoryResult(billingResult: BillingResult) {
            }

            override fun onConsumeResult(billingResult: BillingResult) {
            }

            override fun onAcknowledgeResult(billingResult: BillingResult) {
            }

            override fun onConsumed(billingResult: BillingResult, vararg productIds: String) {
                if (billingResult.responseCode == 0) {
                    for (productId in productIds) {
                    }
                }
            }

            override fun getOtpSkuList(): List<String> {
                return BillingManager.getOtpSkuList()
            }

            override fun getAllSkus(): List<String> {
                return BillingManager.getAllSkus()
            }


            // Clears both readiness flags so the next refresh and acknowledge pair must both
            // succeed again.
            override fun reset() {
                flags[0] = false
                flags[1] = false
            }

            override fun saveValue(key: String, value: Any?) {
                val jsonStr = try {
                    Gson().toJson(value)
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                    ""
                }
                SharedPrefUtils.putString(key, jsonStr)
            }

            override fun <T> loadValue(key: String, type: Type): T? {
                try {
                    val jsonStr = SharedPrefUtils.getString(key)
                    return Gson().fromJson<T>(
                        jsonStr,
                        type
                    )
                } catch (e: Exception) {
                    // Any read or parse failure is reported and turns into null, so callers must
                    // handle a missing value.
                    DataReportUtils.reportException(e)
                    return null
                }
            }

            override fun inAppStatusJudge(purchaseHistoryList: MutableCollection<AppPurchaseHistoryRecord>): Pair<InAppState, MutableList<String>> {
                // Products bought before this cutoff time count as active in-app purchases
                val otpPurchases = purchaseHistoryList.filter {
                    // The cutoff is an epoch time in milliseconds; every product in a record
                    // bought earlier is treated as a lifetime purchase.
                    it.purchaseTime < 1665763200000L
                }.map {
                    it.products
                }.flatMap {
                    it
                }.toMutableList()

                // Only when no record falls before the cutoff does the default judgement of the
                // helper apply.
                return if (otpPurchases.isNotEmpty()) {
                    Pair(InAppState.ACTIVE, otpPurchases)
                } else {
                    super.inAppStatusJudge(purchaseHistoryList)
                }
            }

            override fun hasDonateSku(vararg skuArray: String) =
                    BillingManager.hasDonateSku(*skuArray)

            override fun getProductIdsToQuery(productId: String) =
                arrayListOf<String>().apply {
                    // Month products are queried as well only for an annual product when a month
                    // subscription is active and neither an annual plan nor a one-time purchase is
                    // owned, which makes it a month to annual switch.
                    val hasAltSub =
                        hasAnnualSku(productId) && isMonthSubActive && !isAnnualSubActive && !isOtpPurchased
                    add(productId)
                    if (hasAltSub) {
                        addAll(monthSkus)
                    }
                }

            override fun selectDetails(
                productId: String,
                products: MutableList<ProductDetails>
            ): Array<ProductDetails?> {
                var p: ProductDetails? = null
                var monthP: ProductDetails? = null
                // Must use the same condition as getProductIdsToQuery, otherwise the month details
                // needed here would not have been fetched.
                val hasAltSub =
                    hasAnnualSku(productId) && isMonthSubActive && !isAnnualSubActive && !isOtpPurchased
                products.forEach {
                    val sku = it.productId
                    if (productId == sku) {
                        p = it
                    } else if (hasAltSub && hasMonthSku(sku)) {
                        // Only a month product that is itself active is returned as the
                        // subscription being replaced.
                        val monthSubsState = getSubsStatus2(sku).first
                        if (isActiveState(monthSubsState)) {
                            monthP = it
                        }
                    }
                }
                // Element 0 is the requested product and element 1 the current month subscription;
                // either can be null.
                return arrayOf(p, monthP)
            }
        })
    }

    @JvmStatic
    fun setTestMode(isTestMode: Boolean = false) {
        GoogleBillingHelper.getInstance().refreshPrices(isTestMode)
    }


    @JvmStatic
    fun hasSubsPrice(sku: String, basePlanId: String): Boolean {
        // False when the product details are missing or when that base plan has no price.
        return findSubsSkuDetails(sku)?.let {
            it.getSubsAppSkuPrice(basePlanId) != null
        } == true
    }

    @JvmStatic
    fun hasSubsPriceByTag(sku: String, basePlanId: String, vararg tag: String): Boolean {
        return findSubsSkuDetails(sku)?.let {
            it.findSubsAppSkuPriceByTagInPlan(
                basePlanId,
                *tag
            )
        } != null
    }


    @JvmStatic
    fun showInAppMessage(activity: Activity) {
        GoogleBillingHelper.getInstance().showInAppMessage(activity)
    }

    fun showRestoreDialog(activity: BaseProActivity) {
        PurchaseRestoreDialog.restorePurchases(activity)
    }

    /**
     * Builds a new list each time, in month, annual, quarter order; one-time and donation products
     * are not included.
     */
    fun getAllSkus() = arrayListOf<String>().apply {
        addAll(monthSkus)
        addAll(annualSkus)
        addAll(quarterSkus)
    }

    /**
     * Returns false for a null list or when no ids are passed.
     */
    fun containsAnySku(skuList: List<String>?, vararg productIds: String): Boolean {
        if (skuList != null && productIds.isNotEmpty()) {
            for (productId in productIds) {
                if (skuList.contains(productId)) {
                    return true
                }
            }
        }
        return false
    }

    fun hasDonateSku(vararg skuArray: String): Boolean {
        return containsAnySku(donateSkus, *skuArray)
    }

    fun hasDonateOrSubsSku(vararg skuArray: String) = hasDonateSku(*skuArray) || hasOtpSku(*skuArray)


    /**
     * Returns a copy, so callers cannot change otpSkus.
     */
    fun getOtpSkuList() = arrayListOf<String>().apply {
        addAll(otpSkus)
    }

    fun hasOtpSku(vararg skuArray: String): Boolean {
        return containsAnySku(otpSkus, *skuArray)
    }

    fun hasAnnualSku(vararg skuArray: String): Boolean {
        return containsAnySku(annualSkus, *skuArray)
    }

    fun hasAnnualOrMonthSku(vararg skuArray: String): Boolean {
        return hasAnnualSku(*skuArray) || hasMonthSku(*skuArray)
    }

    fun hasMonthSku(vararg skuArray: String): Boolean {
        return containsAnySku(monthSkus, *skuArray)
    }


    /**
     * Reading this property runs every status query, so it does the whole check again on each
     * read.
     */
    @JvmStatic
    val isProUser get() = isAnySubsActive || isOtpPurchased || MainApplication.isDebugPermanent || MainApplication.isDebugAnnual || MainApplication.isDebugMonthly

    fun isPurchasedLocally(productId: String): Boolean {
        // The key is the prefix followed directly by the product id.
        return SharedPrefUtils.getBoolean("purchase_buy__$productId")
    }


    private fun hasAnyPurchased(skuArray: List<String>): Boolean {
        for (sku in skuArray) {
            if (isPurchasedLocally(sku)) {
                return true
            }
        }
        return false
    }


    @JvmStatic
    fun getInAppStatus2(vararg productId: String): Pair<InAppState, MutableList<String>> {
        return getProductDataManager2().getInAppState(*productId)
    }


    fun getProductDataManager2(): ProductCache {
        return GoogleBillingHelper.getInstance().getProductCache()
    }


    @JvmStatic
    fun getInAppSkuDetails2(): ArrayList<AppSkuDetails> {
        return GoogleBillingHelper.getInstance().getInAppSkuDetailsList()
    }

    @JvmStatic
    fun isInAppActive(state: InAppState): Boolean {
        return state == InAppState.ACTIVE
    }

    @JvmStatic
    fun getInAppPrice2(sku: String): String {
        // Blank ids and products without details both give an empty string, not null.
        if (!StringUtils.isBlank(sku)) {
            findSkuDetails(getInAppSkuDetails2(), sku)?.let {
                return it.inAppPrice
            }
        }
        return ""
    }


    @JvmStatic
    fun getOtpStatus(): InAppState {
        return getInAppStatus2(*otpSkus.toTypedArray()).first
    }

    @JvmStatic
    fun queryMonthSubsStatus(): SubsState = getSubsStatus2(*monthSkus.toTypedArray()).first


    @JvmStatic
    fun queryQuarterSubsStatus(): SubsState = getSubsStatus2(*quarterSkus.toTypedArray()).first


    @JvmStatic
    fun queryAnnualSubsStatus(): SubsState {
        return getSubsStatus2(*annualSkus.toTypedArray()).first
    }

    @JvmStatic
    fun getSubsStatus2(vararg productIds: String): Pair<SubsState, MutableList<String>> {
        return getProductDataManager2().getSubsState(*productIds)
    }


    /**
     * The pro pages' form of [purchaseSubs]: one offer tag, or none when it is null.
     */
    fun purchase(
        activity: Activity?,
        productId: String?,
        basePlanId: String,
        purchaseListener: PurchaseListener?,
        tag: String?
    ) = purchaseSubs(activity, productId, basePlanId, purchaseListener, *listOfNotNull(tag).toTypedArray())

    @JvmStatic
    fun isVip() = isProUser

    @JvmStatic
    fun isMonthVip() = isMonthSubActive

    /**
     * The tag of the first-month offer of a month base plan; it is the offer's id.
     */
    fun getOfferTag(monthBasePlanId: String) = getFirstMonthOfferId(monthBasePlanId)

    fun purchaseSubs(
        activity: Activity?,
        productId: String?,
        basePlanId: String,
        purchaseListener: PurchaseListener?,
        vararg useTag: String = arrayOf()
    ) {
        GoogleBillingHelper.getInstance().launchPurchase(activity, productId, purchaseListener, basePlanId, *useTag)
    }

    @JvmStatic
    fun getSubsSkuDetails2(): ArrayList<AppSkuDetails> {
        return GoogleBillingHelper.getInstance().getSubsSkuDetailsList()
    }


    fun findSubsSkuDetails(sku: String) = findSkuDetails(getSubsSkuDetails2(), sku)


    /**
     * Blank ids give null without searching; the first entry whose sku matches wins.
     */
    fun <T : AppSkuDetails?> findSkuDetails(skuDetailsList: List<T>?, sku: String): T? {
        if (!StringUtils.isBlank(sku)) {
            skuDetailsList?.find {
                (sku == it?.sku)
            }?.let {
                return it
            }
        }
        return null
    }


    fun getHandler(): Handler {
        return mainHandler
    }

    fun getSkuDetails(sku: String) =
        findSkuDetails(getInAppSkuDetails2(), sku)


}
