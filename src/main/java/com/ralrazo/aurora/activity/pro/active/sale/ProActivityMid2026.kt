package com.ralrazo.aurora.activity.pro.active.sale

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import calendar.agenda.calendarplanner.agendaplanner.R

import caldav.SkinManager

import com.lorberio.googlebilling.InputHelper
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.view.FlipClockController
import com.ralrazo.aurora.view.PriceTextView
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setSingleLineState

import app.dialog.DialogHelper
import app.promotion.PromotionManager
import app.calendar.date.CalendarDates
import app.adapter.PrivilegeAdapter
import app.recycler.ViewHelperHolder
import intent.DensityUtils

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import qb.ProLayoutConfig

/**
 * Promotion sale page. Stage 2 of the promotion switches the retain dialog to the 40%-off
 * first-year offer on the v2 base plan; any other stage uses the year offer on the v3 base plan.
 */
class ProActivityMid2026(
    private val layoutResId: Int = R.layout.activity_pro_mid2026,
    private val proPageName: String = PromotionName.MidSale2026.eventName,
    private val promotionName: PromotionName = PromotionName.MidSale2026
) : BaseProActiveSaleActivity() {

    /**
     * Read from PromotionManager in onCreate; stays null until then, so getEventNameForStage
     * returns null before that point.
     */
    private var saleStage: Int? = null

    private var retainDialog: AppCompatDialog? = null
    private var priceAnimator: AnimatorSet? = null
    private val primaryBenefits = FlipClockController()
    private val retainBenefits = FlipClockController()
    /**
     * True until the retain dialog has been shown once, from either back or the page action. After
     * that, back leaves the page normally.
     */
    private var pendingPageAutoShow = true
    /**
     * Count-down labels keyed 0..100, plus 101 when the last step misses the offer price.
     * mutableMapOf keeps insertion order, which the price animator relies on when it reads the
     * keys. It is filled on a pool thread and read on the main thread when the dialog animates; if
     * it is still empty then, the static offer price is shown instead.
     */
    private var discountPriceMap: MutableMap<Int, CharSequence> = mutableMapOf()

    override fun getOfferSku(): String {
        return "calendar_otp_v02"
    }

    private var currentPrice = ""

    override fun getPageName(): String {
        return proPageName
    }

    override fun getAnnualSku(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getYearOfferId(): String {
        return "year30offv1"
    }

    override fun getAnnualSkuV3(): String {
        return "subscription-annual-v3"
    }

    /**
     * Only stages 1 and 2 get a per-stage event name, such as the event name plus "1"; any other
     * code, or null, yields null.
     */
    override fun getEventNameForStage(): String? {
        return when (saleStage) {
            1 -> getPromotionName().eventName + "1"
            2 -> getPromotionName().eventName + "2"
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        saleStage = PromotionManager.activePromotionCode
        getProRootLayout()?.setupProData(
            ProLayoutConfig.getFeatures(true),
            ProLayoutConfig.getComments()
        )
        viewHolder?.let {
            it.setVisibleAt(R.id.pro_count_down_time, true)
            setupProTitleAndBenefits()
            it.setSkinBackground(R.id.pro_continue_container, "ripple/shape_rect_orientation:t2b_gradient:#FFA54B:#FF664B_corners:30")
            // Mirrors the side images in right-to-left layouts. Scale -1 flips them horizontally,
            // 1 leaves them as drawn.
            val scale = if (DensityUtils.isLayoutRtl(it.findView(R.id.iv_content1_left))) -1f else 1f
            it.setScaleXAt(R.id.iv_content1_left, scale)
            it.setScaleXAt(R.id.iv_content2_left, scale)
            it.setScaleXAt(R.id.iv_content1_right, scale)
            it.setScaleXAt(R.id.iv_content2_right, scale)
            it.setVisibleAt(R.id.pro_continue_icon, true)
            val adapter = PrivilegeAdapter(this, R.layout.adapter_mid2025_benefits).also { adapter ->
                (it.findView(R.id.rv_benefits) as RecyclerView).adapter = adapter
            }
            adapter.setItems(ProLayoutConfig.getBenefits())
        }
    }

    override fun onPromotionChanged(promotionName: PromotionName, isActive: Boolean, endTimeMillis: Long) {
        // Both clocks take the same end time, so the page and the retain dialog count down
        // together.
        primaryBenefits.setTimeFromMillis(endTimeMillis)
        retainBenefits.setTimeFromMillis(endTimeMillis)
    }

    override fun getSkinEntry(): SkinEntry {
        return SkinManager.getInstance().currentSkinEntry
    }

    override fun configureLocalizedPrices() {
        super.configureLocalizedPrices()
        getSkuPriceInfo().apply {
            saveYearByMonth = getString(R.string.phrase_on_sale)
            // currentPrice holds the v3 yearly price before priceYear is overwritten with it. The
            // details text uses both values.
            currentPrice = priceYearV3
            priceYear = priceYearV3
            validatePair("priceYear", "priceYearV3")
            priceYearInWeek = priceYearV3InWeek
            validatePair("priceYearInWeek", "priceYearV3InWeek")
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
            continueIconShow[ProLayoutFrom.PAGE] = true
            continueIconShow[ProLayoutFrom.SKUDIALOG] = true
            continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        }
    }

    override fun onBackPressed() {
        // The first back press with no dialog showing opens the retain dialog and consumes the
        // event. Later presses, or a press while the dialog is up, fall through to the normal
        // exit.
        if (retainDialog?.isShowing == true || !pendingPageAutoShow) {

        } else {
            pendingPageAutoShow = false
            showRetainDialog()
            return
        }
        // When this page is the task root, the main screen is started first so leaving does not
        // close the app.
        if (isTaskRoot) {
            openActivity(MainActivity::class.java)
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onBindPriceViews() {
        super.onBindPriceViews()
        viewHolder?.let { holder ->
            PriceViewUtils.bindStrikePrice(
                holder,
                R.id.pro_sku_year_price_full_thru,
                getSkuPriceInfo().priceYearByMo,
                info = { createDisplayInfo(getSkuProduct("year"),"priceYearByMo")}
            )
            PriceViewUtils.bindPrice(
                holder,
                R.id.pro_details,
                getString(
                    R.string.pro_details_easter_active_discount,
                    getSkuPriceInfo().priceYear,currentPrice)
            ) { createDisplayInfo(getSkuProduct("year"), "priceYearV3") }
        }
    }

    private fun setupProTitleAndBenefits() {
        viewHolder?.let { holder ->
            holder.setTextResAt(R.id.pro_normal_title, R.string.mine_upgrade_pro)

            primaryBenefits.bindViewHolder(holder)
            handlePrice()
        }
    }

    /**
     * Builds the labels for the price count-down. Any missing SKU, offer or month price skips the
     * whole step, and exceptions are swallowed, so the map can stay empty.
     */
    private fun handlePrice() {
        try {
            BillingManager.getSkuDetails(getAnnualSku())?.let { annualDetails ->
                annualDetails.findSubsAppSkuPriceByTagInPlan("subscription-annual-v2", "firstyear40offv2")?.let { offerPrice ->
                    val endMicros = offerPrice.priceAmountMicros
                    BillingManager.getSkuDetails("calendar_subscription_month.v1")?.let { monthDetails ->
                        monthDetails.getSubsAppSkuPrice(getMonthBasePlanId())?.let { appSku ->
                            lifecycleScope.launch {
                                withContext(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                                    // Prices for the count-down from twelve monthly prices to the offer price
                                    val fullMicros = appSku.priceAmountMicros * 12
                                    // Worked example: a month at 4,990,000 micros gives 59,880,000
                                    // per year. With an offer of 29,990,000 the gap is 29,890,000,
                                    // so each step is 298,900 and step 100 lands exactly on the
                                    // offer.
                                    val steps = 100L
                                    // Integer division truncates. If the gap were 29,890,001, the
                                    // step would be 298,900 and step 100 would stop 1 micro above
                                    // the offer.
                                    val stepMicros = (fullMicros - endMicros) / steps
                                    // 0 until 101 gives 101 labels, from the full price at key 0
                                    // down to key 100.
                                    for (i in 0 until 101) {
                                        discountPriceMap[i] = InputHelper.formatPrice(
                                            application,
                                            appSku.priceCurrencyCode,
                                            (fullMicros - i * stepMicros) * 1.0 / 1000000
                                        )
                                    }
                                    // Covers the truncation remainder by adding the exact offer
                                    // price as a final key, 101.
                                    if (fullMicros - stepMicros * steps != endMicros) {
                                        discountPriceMap[101] = InputHelper.formatPrice(
                                            application,
                                            appSku.priceCurrencyCode,
                                            endMicros * 1.0 / 1000000
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun showRetainDialog() {
        val stage = saleStage
        val isStage2 = stage == 2
        // Records today's date code for this page when the dialog is built, not when it is
        // confirmed.
        val now = System.currentTimeMillis()
        SharedPrefUtils.putDateCode(getPageName(), CalendarDates.getDateCode(now))
        retainDialog = DialogUtils.builder(this)
            .setLayoutId(R.layout.pro_dialog_retain_mid2026)
            .setTitleColor(if (isStage2) R.string.pro_season2025_retain_title else R.string.pro_mid_year_retain_title)
            .setCancelableOnTouchOutside(false)
            .setCloseEnabled(true)
            .setKeyListener { dialogInterface, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes only the dialog and returns true, so the activity does not also
                    // handle the key.
                    dialogInterface.dismiss()
                    return@setKeyListener true
                }
                false
            }
            .setListener(object : DialogHelper.DialogListener() {
                override fun onShow(dialog: AppCompatDialog, holder: ViewHelperHolder) {
                    // Stops a running page price animation before the dialog draws over it.
                    priceAnimator?.cancel()
                    super.onShow(dialog, holder)
                }

                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    when (which) {
                        // Button 2 routes as a RETAINIALOG action, which finishes the page.
                        2 -> {
                           onLayoutFromAction(ProLayoutFrom.RETAINIALOG)
                        }
                    }
                }

                override fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder) {
                    super.onCreated(dialog, holder)
                    retainBenefits.bindViewHolder(holder)
                    holder.setBackgroundResourceAt(R.id.dialog_content, if (isStage2) R.drawable.bg_mid_retain_second else R.drawable.bg_mid_retain_first)
                    holder.setVisibleAt(R.id.pro_continue_icon, true)
                    holder.setTextColorAt(R.id.pro_continue_text, Color.WHITE)
                    holder.setImageTintColorAt(R.id.pro_continue_icon, Color.WHITE)
                    holder.setBackgroundDrawableAt(R.id.pro_continue_container, SkinHelper.getDrawable(holder.context, "ripple/shape_rect_orientation:t2b_gradient:#FFA44B:#FF664B_corners:30"))
                    holder.setTextOrGoneAt(R.id.pro_continue_text, if (isStage2) getString(R.string.general_get_now) else getString(R.string.save_percent, 67))
                    // Set on both branches before the click listener below captures it for the
                    // purchase.
                    val offerId: String
                    val mid2026 = this@ProActivityMid2026
                    if (isStage2) {
                        holder.setVisibleAt(R.id.group_count_down, true)
                        holder.setVisibleAt(R.id.dialog_desc, false)
                        val price = getString(R.string.phrase_conversion_week_price, mid2026.getSkuPriceInfo().priceYear40ffV2FirstInWeek)
                        offerId = "firstyear40offv2"
                        PriceViewUtils.bindPrice(holder, R.id.tv_conversion_week_price, price) { firstYearV2Price(mid2026, offerId) }
                        holder.setSingleLineState(R.id.tv_full_price, true)
                        val offerPrice = mid2026.getSkuPriceInfo().priceYearByMo
                        PriceViewUtils.bindPrice(holder, R.id.tv_full_price, offerPrice) { yearByMoPrice(mid2026, offerId) }
                        val yearPriceView = holder.findView(R.id.tv_year_price) as PriceTextView
                        val ivOfferBg = holder.findView(R.id.iv_offer_bg) as ImageView
                        // Posted so the views are laid out; x, y, width and height read as zero
                        // before layout.
                        ivOfferBg.post {
                            val startScale = 1.4f
                            yearPriceView.setPriceText(getSkuPriceInfo().priceYearByMo) { fullPriceDisplay(mid2026, offerId) }
                            yearPriceView.scaleX = startScale
                            yearPriceView.scaleY = startScale
                            // Start the price at the center of the offer background
                            val tx = ivOfferBg.x + ivOfferBg.width / 2 - (yearPriceView.x + yearPriceView.width / 2)
                            val ty = ivOfferBg.y + ivOfferBg.height / 2 - (yearPriceView.y + yearPriceView.height / 2)
                            yearPriceView.translationX = tx
                            yearPriceView.translationY = ty
                            // Both views drop in from 200dp above. The price ends at ty, which
                            // keeps it centered on the background until the scale step.
                            val startTy = DensityUtils.dpToPx(-200f)
                            val appear = AnimatorSet().apply {
                                playTogether(ObjectAnimator.ofFloat(ivOfferBg, "translationY", startTy, 0f), ObjectAnimator.ofFloat(yearPriceView, "translationY", startTy, ty), ObjectAnimator.ofFloat(ivOfferBg, "alpha", 0f, 1f), ObjectAnimator.ofFloat(yearPriceView, "alpha", 0f, 1f))
                                interpolator = DecelerateInterpolator(); duration = 500
                            }
                            // Rolls the price down through the precomputed labels. Without them,
                            // the offer price is set directly and the roll step is left out.
                            val valueAnimator = if (discountPriceMap.isNotEmpty()) {
                                // Keys are passed in insertion order, 0..100 then 101 if present.
                                // The animator therefore ends on the exact offer price.
                                val priceAnimator = ValueAnimator.ofInt(*discountPriceMap.keys.toIntArray()).apply {
                                    duration = 1000; interpolator = AccelerateDecelerateInterpolator()
                                    addUpdateListener { animation ->
                                        yearPriceView.setPriceText(discountPriceMap[animation.animatedValue as Int]) { tickPriceDisplay(mid2026, animation, offerId) }
                                    }
                                }
                                priceAnimator
                            } else {
                                // Fallback when handlePrice produced no labels: the static
                                // first-year offer price is shown.
                                yearPriceView.setPriceText(getSkuPriceInfo().priceYear40ffFirst) { unitPriceDisplay(mid2026, offerId) }
                                null
                            }
                            // Moves the price from the center back to its laid-out spot and
                            // shrinks it from 1.4x to normal size.
                            val scale = AnimatorSet().apply {
                                playTogether(ObjectAnimator.ofFloat(yearPriceView, "translationX", tx, 0f), ObjectAnimator.ofFloat(yearPriceView, "translationY", ty, 0f), ObjectAnimator.ofFloat(yearPriceView, "scaleX", startScale, 1f), ObjectAnimator.ofFloat(yearPriceView, "scaleY", startScale, 1f))
                                interpolator = DecelerateInterpolator(); duration = 320
                            }
                            // The unit and full-price texts fade in only after the price has
                            // settled.
                            val tail = AnimatorSet().apply {
                                playTogether(ObjectAnimator.ofFloat(holder.findView(R.id.tv_year_price_unit), "alpha", 0f, 1f), ObjectAnimator.ofFloat(holder.findView(R.id.tv_full_price), "alpha", 0f, 1f))
                                interpolator = DecelerateInterpolator(); duration = 320
                            }
                            // Order: drop in, optional roll-down, settle, then fade in the extras.
                            AnimatorSet().apply {
                                if (valueAnimator == null) {
                                    playSequentially(appear, scale, tail)
                                } else {
                                    playSequentially(appear, valueAnimator, scale, tail)
                                }
                                start()
                            }
                        }
                    } else {
                        holder.setVisibleAt(R.id.group_count_down, false)
                        holder.setVisibleAt(R.id.dialog_desc, true)
                        offerId = getYearOfferId()
                        // Recolors only the first foreground span of the description. If there are
                        // no spans, the text is shown as written.
                        val descSpannable = SpannableStringBuilder(holder.context.getText(R.string.pro_retain_desc))
                                val spans = descSpannable.getSpans(0, descSpannable.length, ForegroundColorSpan::class.java)
                                if (spans != null && spans.isNotEmpty()) {
                                    val span = spans[0]
                                    val start = descSpannable.getSpanStart(span)
                                    val end = descSpannable.getSpanEnd(span)
                                    descSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#F67C5C")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                    holder.setTextOrGoneAt(R.id.dialog_desc, descSpannable)
                                } else {
                                    holder.setTextOrGoneAt(R.id.dialog_desc, descSpannable)
                                }

                    }
                    // The base plan must match the offer chosen above: the v2 plan for stage 2 and
                    // the v3 plan otherwise.
                    val productId = if (isStage2) "subscription-annual-v2" else getAnnualSkuV3()
                    holder.setClickListenerAt(R.id.pro_continue_layout) { v->
                        setPurchaseSource("retain")
                        // The dialog is dismissed before the purchase flow starts.
                        DialogHelper.dismissSafely(mid2026, dialog)
                        BillingManager.purchaseSubs(
                            activity = mid2026,
                            productId = mid2026.getAnnualSku(),
                            basePlanId = productId,
                            purchaseListener = mid2026,
                            useTag = *arrayOf(offerId)
                        )
                        mid2026.reportContinueClick(mid2026.getAnnualSku(), false)
                    }
                }

                private fun unitPriceDisplay(mid2026: ProActivityMid2026, offerId: String): SkuDisplayMapper.DisplayInfo {
                    return mid2026.pickPriceOffer(
                        mid2026.getSkuPriceInfo().priceYear40ffFirst,
                        "subscription-annual-v2",
                        offerId
                    )
                }

                // Reads the same label the animator is showing at this tick, so the display info
                // stays in step with the text.
                private fun tickPriceDisplay(mid2026: ProActivityMid2026, animation: ValueAnimator,offerId:String): SkuDisplayMapper.DisplayInfo {
                    return mid2026.pickPriceOffer(
                        mid2026.discountPriceMap[animation.animatedValue as Int],
                        "subscription-annual-v2",
                        offerId
                    )
                }

                private fun fullPriceDisplay(mid2026: ProActivityMid2026, offerId: String): SkuDisplayMapper.DisplayInfo {
                    return mid2026.pickPriceOffer(
                        mid2026.getSkuPriceInfo().priceYearByMo,
                        "subscription-annual-v2",
                        offerId
                    )
                }

                private fun yearByMoPrice(mid2026: ProActivityMid2026, offerId: String): SkuDisplayMapper.DisplayInfo {
                    return mid2026.createDisplayInfo(
                        SkuDisplayMapper.Product(
                            mid2026.getAnnualSku(),
                            "subscription-annual-v2",
                            offerId
                        ),
                        "priceYearByMo"
                    )
                }

                private fun firstYearV2Price(mid2026: ProActivityMid2026, offerId: String): SkuDisplayMapper.DisplayInfo {
                    return mid2026.createDisplayInfo(
                        SkuDisplayMapper.Product(
                            mid2026.getAnnualSku(),
                            "subscription-annual-v2",
                            offerId
                        ),
                        "priceYear40ffV2FirstInWeek"
                    )
                }
            })
            .create2()
    }

    /**
     * The yearly tile always uses the year offer on the annual SKU.
     */
    override fun onAnnualSkuClick(position: Int) {
        startPurchase(
            getAnnualSku(),
            true,
            getYearOfferId()
        )
    }

    override fun onMonthSkuClick(position: Int) {
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun onOfferSkuClick(position: Int) {
        startPurchase(getOfferSku(), true)
    }

    override fun getLayoutResId(): Int {
       return layoutResId
    }

    override fun getPromotionName(): PromotionName {
        return promotionName
    }

    /**
     * Tracks whether the tap came from the page ("direct") or elsewhere ("retain").
     */
    override fun onLayoutClick(proLayoutFrom: ProLayoutFrom) {
        val selectedProduct: String = if (proLayoutFrom === ProLayoutFrom.PAGE) {
            "direct"
        } else {
            "retain"
        }
        setPurchaseSource(selectedProduct)
        startPurchase(
            getAnnualSku(),
            false,
            getYearOfferId()
        )
    }

    override fun onLayoutFromAction(proLayoutFrom: ProLayoutFrom) {
        // The first page action shows the retain dialog instead of acting. Later page actions go
        // to the base handler.
        if (proLayoutFrom == ProLayoutFrom.PAGE && pendingPageAutoShow) {
            pendingPageAutoShow = false
            showRetainDialog()
            return
        }
        if (proLayoutFrom == ProLayoutFrom.RETAINIALOG) {
            // The fallback lambda is only created here, never run.
            viewHolder?.itemView?.post { super.onBackPressed() } ?: {
                if (isTaskRoot) {
                    openActivity(MainActivity::class.java)
                    super.onBackPressed()
                } else {
                    super.onBackPressed()
                }
            }
            return
        }
        // SKU dialog actions are consumed here and do nothing further.
        if (proLayoutFrom == ProLayoutFrom.SKUDIALOG) {
            return
        }
        super.onLayoutFromAction(proLayoutFrom)
    }
}
