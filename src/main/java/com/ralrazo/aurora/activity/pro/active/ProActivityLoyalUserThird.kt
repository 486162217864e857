package com.ralrazo.aurora.activity.pro.active

import android.os.Bundle
import app.calendar.model.SkuPriceInfo
import caldav.SkinManager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.view.FlipClockController
import com.ralrazo.aurora.view.proview.ProLayoutFrom

/**
 * All constructor parameters have defaults, so the no-argument constructor that creates the
 * activity gets the LOYAL3 layout, page name and promotion.
 */
class ProActivityLoyalUserThird(
    private val layoutId: Int = R.layout.activity_pro_regular_user_third,
    private val proPageName: String = PromotionName.LOYAL3.eventName,
    private val promotionName: PromotionName = PromotionName.LOYAL3,
) : BaseProActiveAllActivity() {

    private var countdownController = FlipClockController()

    override fun getSkinEntry(): SkinEntry = SkinManager.getSkin().getSkinEntry()

    /**
     * The promotion name and first flag are ignored here; each update just moves the flip clock to
     * the remaining millis.
     */
    override fun updateCountdown(name: PromotionName, first: Boolean, millis: Long) {
        countdownController.setTimeFromMillis(millis)
    }

    override fun onSkuPriceInfoReady(info: SkuPriceInfo) {
        super.onSkuPriceInfoReady(info)

        getSkuPriceInfo().apply {
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.general_get_now)
            // What the page's yearly offer saves on the full price of its base plan.
            val year = getSkuByType("year")
            val full = year?.getSubsAppSkuPrice(getYearBasePlanId())
            val offer = year?.findSubsAppSkuPriceByTagInPlan(getYearBasePlanId(), getYearOfferId())
            if (full != null && offer != null) {
                saveYearByFullYear = formatMicros(full, full.priceAmountMicros - offer.priceAmountMicros)
            }
            // This replaces the per-month saving text with a yearly phrase built from
            // saveYearByFullYear. It must run after super.setupProText() so the base value is not
            // restored.
            saveYearByMonth = getString(R.string.phrase_year_save_money, saveYearByFullYear)
        }
    }

    override fun getPromotionName(): PromotionName = promotionName

    override fun purchaseMonthly(from: Int) {
        launchPurchase(
            getMonthProductId(),
            true,
            getMonthOfferId()
        )
    }

    override fun purchaseOneTime(from: Int) {
        launchPurchase(
            getOtpProductId(),
            true
        )
    }

    override fun purchaseAnnual(from: Int) {
        launchPurchase(
            getYearProductId(),
            true,
            getYearOfferId()
        )
    }

    override fun getLayoutId(): Int = layoutId

    override fun finish() {
        super.finish()
        // This runs after super.finish() so the zero transition replaces the default exit
        // animation, but only when the caller set this extra.
        if (intent.getBooleanExtra("vip_cancel_activity_anim", false)) {
            overridePendingTransition(0, 0)
        }
    }

    override fun getProPageName(): String = proPageName

    override fun getYearBasePlanId(): String {
        return "subscription-annual-v4"
    }

    override fun getYearOfferId(): String = "year40off"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder?.apply {
            setBackgroundSkinAt(
                R.id.pro_continue_container,
                "ripple/shape_rect_orientation:t2b_gradient:#FFA76B:#FF7A20_corners:30"
            )
            // The flip clock is bound only when viewHelper exists, and only after super.onCreate
            // has set up the views.
            countdownController.bindViewHolder(this, true)
        }
    }

    /**
     * A tap on the page layout always starts the yearly purchase with the yearly offer. It passes
     * fromProLayout = false, unlike the plan buttons.
     */
    override fun onProLayoutClick(proLayoutFrom: ProLayoutFrom) {
        launchPurchase(
            getYearProductId(),
            false,
            getYearOfferId()
        )
    }
}
