package com.ralrazo.aurora.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.lorberio.googlebilling.BillingManager as GoogleBilling

/**
 * Stands in for Google Play's billing service, which a test device lacks (as LocalGoogleSignIn
 * stands in for sign-in): it knows the products a test gives it and no purchase, answers every
 * billing flow as cancelled by the user, and reports a purchase only when a test calls [purchase].
 * [install] hands it to the app's billing helper in place of Play's client; [uninstall] gives
 * the helper its client back.
 */
class LocalBillingClient(private val listener: PurchasesUpdatedListener) : BillingClient() {
    private val main = Handler(Looper.getMainLooper())
    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /** The products Play would return, by id. */
    val products = LinkedHashMap<String, ProductDetails>()

    /** The activities that started a billing flow, in order. */
    val launchedFlows = mutableListOf<Activity>()

    /** The offer token each flow asked for ("" for none), in order. */
    val launchedOfferTokens = mutableListOf<String>()

    override fun isReady() = true
    override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun endConnection() {}
    override fun isFeatureSupported(feature: String) = ok

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(ok, QueryProductDetailsResult.create(products.values.toList(), emptyList()))

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(ok, emptyList())

    /** The flow starts; the user backs out of Play's purchase sheet. */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedFlows += activity
        // The library's getters are obfuscated: zzk() is the product list, zzb() a product's offer token.
        launchedOfferTokens += params.zzk().map { (it as BillingFlowParams.ProductDetailsParams).zzb() ?: "" }.firstOrNull() ?: ""
        main.post {
            listener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null
            )
        }
        return ok
    }

    /** A completed purchase of productId, as Play reports it to the app. */
    fun purchase(productId: String, orderId: String) {
        val purchase = Purchase(
            """{"orderId":"$orderId","packageName":"calendar.agenda.calendarplanner.agendaplanner",""" +
                """"productId":"$productId","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-$orderId","acknowledged":true}""",
            "signature"
        )
        listener.onPurchasesUpdated(ok, listOf(purchase))
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(ok)

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
        listener.onConsumeResponse(ok, params.purchaseToken)

    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener) = ok

    private val unavailable = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED).build()
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener) = unavailable
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener) = unavailable
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) =
        listener.onAlternativeBillingOnlyTokenResponse(unavailable, null)
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) =
        listener.onExternalOfferReportingDetailsResponse(unavailable, null)
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) =
        listener.onAlternativeBillingOnlyAvailabilityResponse(unavailable)
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) =
        listener.onExternalOfferAvailabilityResponse(unavailable)
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) =
        listener.onBillingConfigResponse(unavailable, null)

    companion object {
        private var playClient: BillingClient? = null

        fun install(): LocalBillingClient {
            val helper = GoogleBilling.getInstance()
            if (playClient == null) playClient = helper.billingClient
            return LocalBillingClient(helper).also { helper.billingClient = it }
        }

        fun uninstall() {
            playClient?.let { GoogleBilling.getInstance().billingClient = it }
        }

        /** Play's details of a subscription with one base plan and its yearly or monthly price. */
        fun subscription(productId: String, basePlanId: String, micros: Long, price: String, period: String): ProductDetails =
            details(
                """{"productId":"$productId","type":"subs","title":"Pro","name":"Pro","description":"",""" +
                    """"subscriptionOfferDetails":[{"basePlanId":"$basePlanId","offerIdToken":"token-$basePlanId","offerTags":[],""" +
                    """"pricingPhases":[{"priceAmountMicros":$micros,"priceCurrencyCode":"USD","formattedPrice":"$price",""" +
                    """"billingPeriod":"$period","recurrenceMode":1}]}]}"""
            )

        /** Play's details of a subscription with the [plan]s given, in the order Play lists them. */
        fun subscription(productId: String, vararg plans: String): ProductDetails =
            details(
                """{"productId":"$productId","type":"subs","title":"Pro","name":"Pro","description":"",""" +
                    """"subscriptionOfferDetails":[${plans.joinToString(",")}]}"""
            )

        /**
         * A yearly base plan at micros a year (offer token "token-<plan>"), or with offerTag its offer
         * whose first year costs offerMicros (token "token-<plan>-<tag>"); formatted as "$29.99".
         */
        fun plan(basePlanId: String, micros: Long, offerTag: String? = null, offerMicros: Long = 0): String {
            fun phase(micros: Long, mode: Int) = """{"priceAmountMicros":$micros,"priceCurrencyCode":"USD",""" +
                """"formattedPrice":"${'$'}${"%.2f".format(java.util.Locale.ROOT, micros / 1e6)}","billingPeriod":"P1Y","recurrenceMode":$mode,"billingCycleCount":${mode - 1}}"""
            return if (offerTag == null) {
                """{"basePlanId":"$basePlanId","offerIdToken":"token-$basePlanId","offerTags":[],"pricingPhases":[${phase(micros, 1)}]}"""
            } else {
                """{"basePlanId":"$basePlanId","offerId":"$offerTag","offerIdToken":"token-$basePlanId-$offerTag","offerTags":["$offerTag"],""" +
                    """"pricingPhases":[${phase(offerMicros, 2)},${phase(micros, 1)}]}"""
            }
        }

        /** Play builds ProductDetails from its JSON; the constructor is not public. */
        private fun details(json: String): ProductDetails =
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)
    }
}
