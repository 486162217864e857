package com.ralrazo.aurora.activity.pro.active

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.calendar.model.SkuPriceInfo
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.AppSkuPrice
import com.lorberio.googlebilling.InputHelper
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.activity.BaseProActivity
import com.ralrazo.aurora.manager.BillingManager
import app.promotion.PromotionManager
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.youth.banner.Banner
import qb.ProLayoutListener

abstract class BaseProActiveAllActivity : BaseProActivity(), ProLayoutListener {

    /**
     * Each subclass supplies the promotion to reset.
     */
    abstract override fun getPromotionName(): PromotionName?

    /** The kind of promotion page: "all" here, the sale pages say "sale". */
    open fun activeType(): String = "all"

    /** The promotion pages sell offers, not free trials. */
    override fun isFreeTrialEnabled(): Boolean = false

    /**
     * Fills the price texts from the loaded sku details: the yearly plans (v2, v3 and the
     * first-year 40% offer), their weekly and monthly shares, and twelve monthly payments as the
     * full price. A product that is not loaded leaves its texts as they were.
     */
    open fun fillSkuPriceInfo(info: SkuPriceInfo) {
        val annual = BillingManager.findSubsSkuDetails(getAnnualSku())
        val month = BillingManager.findSubsSkuDetails("calendar_subscription_month.v1")
        val monthPrice = month?.getSubsAppSkuPrice(getMonthBasePlanId())
        val yearPrice = annual?.getSubsAppSkuPrice("subscription-annual-v2")
        monthPrice?.let {
            info.priceMonth = it.price.orEmpty()
            info.priceYearByMo = formatMicros(it, it.priceAmountMicros * 12)
            info.priceYearFull = info.priceYearByMo
        }
        yearPrice?.let {
            info.priceYear = it.price.orEmpty()
            info.priceYearInMo = formatMicros(it, it.priceAmountMicros / 12)
            info.priceYearInWeek = formatMicros(it, it.priceAmountMicros / 52)
            if (monthPrice != null && monthPrice.priceAmountMicros > 0) {
                val save = 100 - it.priceAmountMicros * 100 / (monthPrice.priceAmountMicros * 12)
                info.saveYearByMonth = getString(R.string.save_percent, save.toInt())
            }
        }
        annual?.getSubsAppSkuPrice("subscription-annual-v3")?.let {
            info.priceYearV3 = it.price.orEmpty()
            info.priceYearV3InWeek = formatMicros(it, it.priceAmountMicros / 52)
        }
        // The loyal users' yearly plans of the page's yearly product: v5, and v4 after a share.
        BillingManager.findSubsSkuDetails(getYearProductId())?.let { year ->
            year.getSubsAppSkuPrice("subscription-annual-v5")?.let { info.priceYear5 = it.price.orEmpty() }
            year.getSubsAppSkuPrice("subscription-annual-v4")?.let { info.priceYearV4 = it.price.orEmpty() }
        }
        annual?.findSubsAppSkuPriceByTagInPlan("subscription-annual-v2", "firstyear40offv2")?.let {
            info.priceYear40ffFirst = it.price.orEmpty()
            info.priceYear40ffV2FirstInWeek = formatMicros(it, it.priceAmountMicros / 52)
        }
        annual?.findSubsAppSkuPriceByTagInPlan("subscription-annual-v2", getYearOfferId())?.let {
            info.priceYear30ffFirstV2 = it.price.orEmpty()
        }
        // The month plan's weekly share and first-month offer, the one-time and the remove-ads
        // prices; skuDetails keeps the month product for the pages' month plans.
        info.skuDetails = month
        monthPrice?.let {
            info.priceMonthInMo = it.price.orEmpty()
            info.priceMonthInWeek = formatMicros(it, it.priceAmountMicros / 4)
            info.priceCurrentCode = it.priceCurrencyCode.orEmpty()
        }
        val offerPlan = getMonthOfferBasePlanId()
        month?.findSubsAppSkuPriceByTagInPlan(offerPlan, BillingManager.getOfferTag(offerPlan))?.let {
            info.priceFirstMonthOffer = it.price.orEmpty()
        }
        BillingManager.getSkuDetails(getOtpProductId())?.inAppPrice?.let {
            info.priceOnetime = it
        }
        BillingManager.findSubsSkuDetails("calendar_removeads_sub_quarter")
            ?.getSubsAppSkuPrice("calendar-removeads-3month-v1")?.let {
                info.priceRemoveAd = it.price.orEmpty()
            }
    }

    protected fun formatMicros(price: AppSkuPrice, micros: Long): String =
        InputHelper.formatPrice(application, price.priceCurrencyCode, micros / 1_000_000.0)

    /** The price texts are filled; pages change them here before they are bound. */
    open fun onSkuPriceInfoReady(info: SkuPriceInfo) {
    }

    /** Binds the price texts to the page; pages bind their own price views after super. */
    open fun bindSkuPrices() {
        getProRootLayout()?.bindProPrices()
    }

    /** The base texts, then the texts of the promotion's plans; pages change them when ready. */
    override fun updatePriceViews() {
        super.updatePriceViews()
        fillSkuPriceInfo(getSkuPriceInfo())
        onSkuPriceInfoReady(getSkuPriceInfo())
    }

    override fun refreshPrices() {
        super.refreshPrices()
        updatePriceViews()
        bindSkuPrices()
    }

    /** The yearly subscription product of the page. */
    open fun getAnnualSku(): String = "calendar_subscription_annual.v2"

    /** The offer bought with the yearly subscription. */
    override fun getYearOfferId(): String = "year30offv1"

    /** The offer tag a year purchase uses; null buys the plain base plan. */
    open fun getYearOfferTag(): String? = getYearOfferId()

    override fun getYearBasePlanId(): String = "subscription-annual-v2"

    override fun getMonthProductId(): String = "calendar_subscription_month.v1"

    /** The month base plan the month prices and purchases use. */
    open fun getMonthBasePlanId(): String = "subscription-month-v1"

    /** The month base plan that carries the first-month offer. */
    open fun getMonthOfferBasePlanId(): String = "subscription-month-v1"

    /** The offer tag a month purchase uses; null buys the plain base plan. */
    open fun getMonthOfferTag(): String? = null

    override fun getOtpProductId(): String = "calendar_otp_v01"

    /** The product behind a plan type: "month", "year", "otp" or "ad" (the remove-ads quarter). */
    open fun getSkuInfo(type: String): SkuDisplayMapper.Product = when (type) {
        "month" -> SkuDisplayMapper.Product(getMonthProductId(), getMonthBasePlanId(), getMonthOfferTag() ?: "")
        "otp" -> SkuDisplayMapper.Product(getOtpProductId(), "N/A", "N/A")
        "ad" -> SkuDisplayMapper.Product("calendar_removeads_sub_quarter", "calendar-removeads-3month-v1")
        else -> SkuDisplayMapper.Product(getYearProductId(), getYearBasePlanId(), getYearOfferTag() ?: "")
    }

    /**
     * The display info attached to a price view: the loaded price of product, noted with the price
     * texts (keys) the view shows.
     */
    fun createDisplayInfo(product: SkuDisplayMapper.Product, vararg keys: String): SkuDisplayMapper.DisplayInfo {
        val display = if (product.basePlan == "N/A") {
            SkuDisplayMapper.createOneTimeDisplay(BillingManager.getSkuDetails(product.sku), product.sku)
        } else {
            SkuDisplayMapper.createSubsDisplay(BillingManager.findSubsSkuDetails(product.sku),
                product.sku, product.basePlan, product.tag)
        }
        return SkuDisplayMapper.DisplayInfo(keys.map { display.appendNote(it) }, product)
    }

    /** Starts a purchase of productId, with the offer tag when there is one. */
    fun launchPurchase(productId: String, isSkuBt: Boolean, offerTag: String? = null) {
        startPurchase(productId, isSkuBt, *listOfNotNull(offerTag).toTypedArray())
    }

    /** The feature banner of the page, once the page has set it up. */
    private var featureBanner: Banner<*, *>? = null

    fun getBanner(): Banner<*, *>? = featureBanner

    fun setBanner(banner: Banner<*, *>?) {
        featureBanner = banner
    }

    /** Opens the feature details at the feature the banner shows. */
    open fun showProDetail() {
        openProDetail(getVipPageName(), null, null, getBanner()?.currentItem ?: 0) {}
    }

    /**
     * Called every second while the page is shown with the time left of the promotion; pages
     * move their count-down clocks here. first is true on the first call after the page shows.
     */
    open fun updateCountdown(promotionName: PromotionName, first: Boolean, millis: Long) {
    }

    private val countdownHandler = Handler(Looper.getMainLooper())
    private var countdownFirst = true
    private val countdownRunnable = object : Runnable {
        override fun run() {
            val promotion = getPromotionName() ?: return
            // The promotion's end as PromotionTracker counts it: a sale's own end, a timer's stored
            // one (getStartTime is the end).
            val endTime = PromotionManager.findPromotion(promotion)?.context?.getStartTime() ?: -1L
            val left = if (endTime > 0) (endTime - System.currentTimeMillis()).coerceAtLeast(0L) else 0L
            updateCountdown(promotion, countdownFirst, left)
            countdownFirst = false
            // The clock stops at zero; a running promotion ticks again after a second.
            if (left > 0) {
                countdownHandler.postDelayed(this, 1000)
            }
        }
    }

    // The pro root layout's buttons. Continue buys the page's yearly offer and close leaves the
    // page; each page overrides the step it changes.
    override fun onContinueClick(from: ProLayoutFrom) = onProLayoutClick(from)

    open fun onProLayoutClick(proLayoutFrom: ProLayoutFrom) {
        startPurchase(getAnnualSku(), false, getYearOfferId())
    }

    override fun onCloseClick(from: ProLayoutFrom) = closePage(from)

    open fun closePage(proLayoutFrom: ProLayoutFrom) {
        onBackPressed()
    }

    override fun onPurchaseClick(from: ProLayoutFrom) = onContinueClick(from)

    override fun onRestoreClick(from: ProLayoutFrom) = restorePurchases()

    override fun onTermsClick(from: ProLayoutFrom) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the base setup is done before the promotion named by the
        // subclass is reset.
        getPromotionName()?.let { PromotionManager.resetPromotion(it) }
        getProRootLayout()?.proListener = this
        // The sku rows of the pro layout buy the product of the row.
        getProRootLayout()?.skuClickListener = listener.ItemClickListener { item, position ->
            when (item) {
                "month" -> onMonthSkuClick(position)
                "year" -> onYearSkuClick(position)
                "otp" -> onOtpSkuClick(position)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        countdownFirst = true
        countdownHandler.removeCallbacks(countdownRunnable)
        countdownRunnable.run()
    }

    override fun onPause() {
        super.onPause()
        countdownHandler.removeCallbacks(countdownRunnable)
    }
}
