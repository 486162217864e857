package com.ralrazo.aurora.activity.pro.active.sale

import android.os.Bundle
import app.calendar.model.SkuPriceInfo
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.pro.active.BaseProActiveAllActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.view.proview.ProLayoutFrom

abstract class BaseProActiveSaleActivity : BaseProActiveAllActivity() {
    override fun activeType(): String = "sale"

    /** The key the sale is stored under: the page's name. */
    open fun saleKey(): String = getVipPageName()

    /**
     * Chooses the price display from the text now shown. The offer text maps to the offer info and
     * the list-price text to the reference info. Any other text is treated as a mid-animation
     * frame and gets both displays joined.
     */
    fun pickPriceOffer(
        priceText: CharSequence?,
        plan: String,
        tag: String
    ): SkuDisplayMapper.DisplayInfo {
        val product = SkuDisplayMapper.Product(getAnnualSkuId(), plan, tag)
        val original = createDisplayInfo(product, "priceYear40ffFirst")
        val target = createDisplayInfo(product, "priceYearByMo")
        val priceStr = priceText?.toString()
        val offerText = getSkuPriceInfo().priceYear40ffFirst
        val listPriceText = getSkuPriceInfo().priceYearByMo
        return when (priceStr) {
            offerText -> original
            listPriceText -> target
            else -> original.copy(
                display = target.display + original.display,
                note = "Animation: reference -> offer; PRICE is the current frame."
            )
        }
    }

    /** The product a sku row buys: "year", "month", else the one-time product. */
    fun getSkuProduct(type: String): SkuDisplayMapper.Product = when (type) {
        "year" -> SkuDisplayMapper.Product(getAnnualSkuId(), getAnnualV3Tag(), getYear30OffTag())
        "month" -> SkuDisplayMapper.Product(getMonthSkuId(), getMonthBasePlanId(), getMonthOfferTag())
        else -> SkuDisplayMapper.Product(getOtpPageName(), "N/A", "N/A")
    }

    // The pages name their skus under several names; each one falls back to the next.
    open fun getAnnualSkuId(): String = getAnnualSku()

    open fun getYear30OffTag(): String = yearOtpOffSku

    open val yearOtpOffSku: String get() = getYear30OffSkuId()

    open fun getYear30OffSkuId(): String = getYearOfferId()

    open fun getAnnualV3Tag(): String = annualV3Sku

    open val annualV3Sku: String get() = getAnnualSkuV3()

    open fun getAnnualSkuV3(): String = getAnnualV3SkuId()

    open fun getAnnualV3SkuId(): String = "subscription-annual-v3"

    open fun getOtpPageName(): String = otpSku

    open val otpSku: String get() = getOfferSku()

    open fun getOfferSku(): String = getOneTimeSkuId()

    open fun getOneTimeSkuId(): String = "calendar_otp_v01"

    fun getMonthSkuId(): String = "calendar_subscription_month.v1"

    override fun getMonthOfferTag(): String = BillingManager.getFirstMonthOfferId(getMonthBasePlanId())

    /** The event name of the sale's stage, or null when the stage has none. */
    open fun getProEventName(): String? = getSeasonEventName()

    open fun getSeasonEventName(): String? = getEventNameForStage()

    open fun getEventNameForStage(): String? = getEventNameWithSuffix()

    open fun getEventNameWithSuffix(): String? = null

    override fun reportContinueClick(productId: String, isSkuBt: Boolean) {
        super.reportContinueClick(productId, isSkuBt)
        DataReportUtils.reportEvent("vip_${getVipPageName()}_continue_$purchaseFrom")
        getProEventName()?.let { DataReportUtils.reportEvent("vip_continue_$it") }
    }

    // The page's skin: pages that restyle the current skin build it once in createSkinEntry.
    open fun createSkinEntry(): SkinEntry = super.getSkinEntry()

    private val pageSkin by lazy { createSkinEntry() }

    override fun getSkinEntry(): SkinEntry = pageSkin

    // The sku rows of the page; each click falls through the names the pages override to a
    // purchase of that row's product.
    override fun purchaseMonthly(position: Int) = onYearlyClick(position)

    open fun onYearlyClick(position: Int) = purchaseFirstSku(position)

    open fun purchaseFirstSku(position: Int) {
        startPurchase(getMonthSkuId(), true, getMonthOfferTag())
    }

    override fun purchaseAnnual(position: Int) = onAnnualClick(position)

    open fun onAnnualClick(position: Int) = onAnnualSkuClick(position)

    open fun onAnnualSkuClick(position: Int) = purchaseAnnualSku(position)

    open fun purchaseAnnualSku(position: Int) {
        startPurchase(getAnnualSkuId(), true, getYear30OffTag())
    }

    override fun purchaseOneTime(position: Int) = onOtpClick(position)

    open fun onOtpClick(position: Int) = onOfferSkuClick(position)

    open fun onOfferSkuClick(position: Int) = purchaseOneTimeSku(position)

    open fun purchaseOneTimeSku(position: Int) {
        startPurchase(getOtpPageName(), true)
    }

    // The continue and close buttons of the pro layout, under the names the pages override.
    override fun onContinueClick(from: ProLayoutFrom) = onProContinue(from)

    open fun onProContinue(proLayoutFrom: ProLayoutFrom) = onLayoutClick(proLayoutFrom)

    open fun onLayoutClick(proLayoutFrom: ProLayoutFrom) = onProLayoutClick(proLayoutFrom)

    override fun onProLayoutClick(proLayoutFrom: ProLayoutFrom) {
        setPurchaseSource(if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain")
        startPurchase(getAnnualSkuId(), false, getYear30OffTag())
    }

    override fun onCloseClick(from: ProLayoutFrom) = handleLayoutFrom(from)

    open fun handleLayoutFrom(proLayoutFrom: ProLayoutFrom) = onLayoutFromAction(proLayoutFrom)

    open fun onLayoutFromAction(proLayoutFrom: ProLayoutFrom) = onProLayoutFrom(proLayoutFrom)

    open fun onProLayoutFrom(fromPage: ProLayoutFrom) = closePage(fromPage)

    // The promotion count-down, under the names the pages override.
    override fun updateCountdown(promotionName: PromotionName, first: Boolean, millis: Long) =
        onPriceRefresh(promotionName, first, millis)

    open fun onPriceRefresh(promotionName: PromotionName?, isProUser: Boolean, endTime: Long) {
        onPromotionUpdate(promotionName ?: return, isProUser, endTime)
    }

    open fun onPromotionUpdate(promotion: PromotionName, init: Boolean, remainMillis: Long) =
        onPromotionChanged(promotion, init, remainMillis)

    open fun onPromotionChanged(promotionName: PromotionName, isActive: Boolean, endTimeMillis: Long) {
    }

    // The price texts: the pages change them (sale label, V3 year price ...) and then bind their
    // own price views, each under its own name.
    override fun onSkuPriceInfoReady(info: SkuPriceInfo) = initSaleViews()

    open fun initSaleViews() = prepareSkuConfig()

    open fun prepareSkuConfig() = configureLocalizedPrices()

    open fun configureLocalizedPrices() = configurePriceData()

    open fun configurePriceData() {
    }

    override fun bindSkuPrices() {
        super.bindSkuPrices()
        initProPriceViews()
    }

    open fun initProPriceViews() = bindPriceViews()

    open fun bindPriceViews() = onBindPriceViews()

    open fun onBindPriceViews() = setupPriceViews()

    open fun setupPriceViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
