package com.ralrazo.aurora.activity.pro.active.sale

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import app.adapter.BenefitsAdapter
import app.calendar.date.CalendarDates
import app.dialog.DialogHelper
import app.promotion.PromotionManager
import app.recycler.ViewHelperHolder
import caldav.SkinManager
import com.lorberio.googlebilling.InputHelper
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.data.ProPageParams
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NotificationUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.view.FlipClockController
import com.ralrazo.aurora.view.PriceTextView
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setSingleLineState
import intent.DensityUtils
import qb.ProLayoutConfig
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProActivityChristmas(
    private val layoutRes: Int = R.layout.activity_pro_christmas,
    private val proPageName: String = PromotionName.Christmas.eventName,
    private val promotionName: PromotionName = PromotionName.Christmas
) : BaseProActiveSaleActivity() {
    private val yearCountDown = FlipClockController()
    private val retainCountDown = FlipClockController()

    /**
     * This is read once in onCreate. A value of 2 switches the retain dialog to its countdown
     * variant.
     */
    var season: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        season = PromotionManager.activePromotionCode
        val baseProRoot = getProRootLayout()
        if (baseProRoot != null) {
            baseProRoot.setupProData(
                ProLayoutConfig.getFeatures(true),
                ProLayoutConfig.getComments()
            )
        }
        val viewHolder = viewHolder
        if (viewHolder != null) {
            viewHolder.setVisibleAt(R.id.pro_count_down_time, true)
            initPriceViews()
            viewHolder.setVisibleAt(R.id.pro_continue_icon, true)
            val adapter = BenefitsAdapter()
            viewHolder.findViewById<RecyclerView>(R.id.rv_benefits).adapter = adapter
            adapter.setItems(ProLayoutConfig.getBenefits())
        }
    }

    private fun initPriceViews() {
        val viewHolder = viewHolder ?: return
        viewHolder.setTextResLeaveVisibilityAt(
            R.id.pro_normal_title,
            R.string.mine_upgrade_pro
        )
        yearCountDown.bindViewHolder(viewHolder)
        handlePrice()
    }

    private var retainDialog: AppCompatDialog? = null
    private var animatorSet: AnimatorSet? = null
    private fun showRetainDialog() {
        val isSeason2 = season == 2
        val current = System.currentTimeMillis()
        // The day this dialog was shown is stored per page name, keyed by the date code of the
        // current time.
        SharedPrefUtils.putDateCode(getPageName(), CalendarDates.getDateCode(current))
        retainDialog = DialogUtils.builder(this).setLayoutId(R.layout.pro_dialog_retain_christmas)
            .setTitleColor(if (isSeason2) R.string.pro_season2025_retain_title else R.string.pro_mid_year_retain_title)
            .setDesc(NotificationUtils.setSpanColor(this, R.string.pro_retain_desc,
                Color.parseColor(getSkinEntry().chPrimary!!)))
            .setCancelableOnTouchOutside(false)
            .setCloseEnabled(true)
            .setKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@setKeyListener true
                }
                false
            }
            .setListener(object : DialogHelper.DialogListener() {
                override fun onShow(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    // Cancels any running price animation before the dialog is shown.
                    animatorSet?.cancel()
                    super.onShow(alertDialog, baseViewHolder)
                }
                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    super.onCreated(alertDialog, baseViewHolder)
                    retainCountDown.bindViewHolder(baseViewHolder)
                    baseViewHolder.setImageResourceAt(R.id.iv_offer_bg,
                        getSkinEntry().proPageParams.proDialogOffImage)
                    baseViewHolder.setVisibleAt(R.id.pro_continue_icon, true)
                    baseViewHolder.setTextColorAt(R.id.pro_continue_text, Color.WHITE)
                    baseViewHolder.setImageTintColorAt(R.id.pro_continue_icon, Color.WHITE)
                    baseViewHolder.setTextResAt(
                        R.id.pro_continue_text,
                        if (isSeason2) R.string.general_get_now else R.string.pro_easter_title
                    )
                    var proSku: String
                    var retainType: String
                    // Season 2 buys the v2 annual plan with the first-year 40%-off tag. Every
                    // other season uses the v3 plan with the yearly offer SKU and hides the
                    // countdown.
                    val proProductId = if (isSeason2) "subscription-annual-v2" else annualV3Sku
                    proSku = proProductId
                    if (isSeason2) {
                        retainType = "firstyear40offv2"
                        baseViewHolder.setVisibleAt(R.id.group_count_down, true)
                        baseViewHolder.setVisibleAt(R.id.dialog_desc, false)
                        val year = getString(
                            R.string.phrase_conversion_week_price,
                            getSkuPriceInfo().priceYear40ffV2FirstInWeek
                        )
                        PriceViewUtils.bindPrice(
                            baseViewHolder, R.id.tv_conversion_week_price, year
                        ) {
                            createDisplayInfo(
                                SkuDisplayMapper.Product(getAnnualSku(), "subscription-annual-v2", retainType),
                                "priceYear40ffV2FirstInWeek"
                            )
                        }
                        baseViewHolder.setSingleLineState(R.id.tv_full_price, true)
                        val fullPrice = getSkuPriceInfo().priceYearByMo
                        PriceViewUtils.bindPrice(
                            baseViewHolder, R.id.tv_full_price, fullPrice
                        ) {
                            createDisplayInfo(
                                SkuDisplayMapper.Product(getAnnualSku(), "subscription-annual-v2", retainType),
                                "priceYearByMo"
                            )
                        }
                        val tvPrice = baseViewHolder.findViewById<PriceTextView>(R.id.tv_year_price)
                        val image: ImageView = baseViewHolder.findViewById(R.id.iv_offer_bg)
                        // Positions and sizes are only known after layout, so the price centring
                        // and animation wait for the offer image to be laid out.
                        image.post {
                            tvPrice.setPriceText(getSkuPriceInfo().priceYearByMo) {
                                pickPriceOffer(
                                    getSkuPriceInfo().priceYearByMo,
                                    "subscription-annual-v2",
                                    retainType
                                )
                            }
                            tvPrice.scaleX = 1.4f
                            tvPrice.scaleY = 1.4f
                            // The offset moves the price text's centre onto the offer image's
                            // centre. dropInSet drops both views in from 200dp above, and the price
                            // lands at that centred spot before settleSet slides it back to its own
                            // layout position.
                            val dx = image.x + image.width / 2 - (tvPrice.x + tvPrice.width / 2)
                            val dy = image.y + image.height / 2 - (tvPrice.y + tvPrice.height / 2)
                            tvPrice.translationX = dx
                            tvPrice.translationY = dy
                            val textOffsetY = DensityUtils.dpToPx(-200F)
                            val dropInSet = AnimatorSet().apply {
                                playTogether(
                                    ObjectAnimator.ofFloat(image, "translationY", textOffsetY, 0f),
                                    ObjectAnimator.ofFloat(tvPrice, "translationY", textOffsetY, dy),
                                    ObjectAnimator.ofFloat(image, "alpha", 0f, 1f),
                                    ObjectAnimator.ofFloat(tvPrice, "alpha", 0f, 1f)
                                )
                                interpolator = DecelerateInterpolator()
                                duration = 500
                            }

                            var priceCountAnimator: ValueAnimator? = null
                            // priceMap is filled asynchronously by handlePrice. It is checked
                            // here, when the animation is built, not when the dialog is created.
                            if (priceMap.isNotEmpty()) {
                                // The animator runs over the map keys as frame indices and looks
                                // up each frame's string on update. The keys come out in the map's
                                // insertion order, 0..100 then 101 if present, so the text counts
                                // down toward the offer.
                                priceCountAnimator = ValueAnimator.ofInt(*priceMap.keys.toIntArray())
                                priceCountAnimator.duration = 1000
                                priceCountAnimator.interpolator = AccelerateDecelerateInterpolator()
                                priceCountAnimator.addUpdateListener { animation: ValueAnimator ->
                                    tvPrice.setPriceText(priceMap[animation.animatedValue as Int]) {
                                        pickPriceOffer(
                                            priceMap[animation.animatedValue as Int],
                                            "subscription-annual-v2",
                                            retainType
                                        )
                                    }
                                }
                            } else {
                                tvPrice.setPriceText(getSkuPriceInfo().priceYear40ffFirst) {
                                    pickPriceOffer(
                                        getSkuPriceInfo().priceYear40ffFirst,
                                        "subscription-annual-v2",
                                        retainType
                                    )
                                }
                            }
                            val settleSet = AnimatorSet().apply {
                                playTogether(
                                    ObjectAnimator.ofFloat(tvPrice, "translationX", dx, 0f),
                                    ObjectAnimator.ofFloat(tvPrice, "translationY", dy, 0f),
                                    ObjectAnimator.ofFloat(tvPrice, "scaleX", 1.4f, 1f),
                                    ObjectAnimator.ofFloat(tvPrice, "scaleY", 1.4f, 1f)
                                )
                                interpolator = DecelerateInterpolator()
                                duration = 320
                            }
                            val fadeInSet = AnimatorSet().apply {
                                playTogether(
                                    ObjectAnimator.ofFloat(baseViewHolder.findViewById<View>(R.id.tv_year_price_unit), "alpha", 0f, 1f),
                                    ObjectAnimator.ofFloat(baseViewHolder.findViewById<View>(R.id.tv_full_price), "alpha", 0f, 1f)
                                )
                                interpolator = DecelerateInterpolator()
                                duration = 320
                            }

                            // Order of the animation: drop-in, optional price countdown, return to
                            // place, then fade in the unit and full price. With no price frames,
                            // the countdown step is skipped.
                            val entranceSet = AnimatorSet().apply {
                                if (priceCountAnimator == null) {
                                    playSequentially(dropInSet, settleSet, fadeInSet)
                                } else {
                                    playSequentially(dropInSet, priceCountAnimator, settleSet, fadeInSet)
                                }
                            }
                            entranceSet.start()
                        }
                    } else {
                        retainType = yearOtpOffSku
                        baseViewHolder.setVisibleAt(R.id.group_count_down, false)
                        baseViewHolder.setVisibleAt(R.id.dialog_desc, true)
                    }
                    baseViewHolder.setClickListenerAt(R.id.pro_continue_layout) { v: View? ->
                        setPurchaseSource("retain")
                        DialogHelper.dismissSafely(this@ProActivityChristmas, alertDialog)
                        BillingManager.purchaseSubs(
                            this@ProActivityChristmas, getAnnualSku(), proSku, this@ProActivityChristmas, retainType)
                        reportContinueClick(getAnnualSku(), false)
                    }
                }

                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    buttonId: Int
                ) {
                    // Button 2 is treated as the dialog's close action. It routes through
                    // handleLayoutFrom with RETAINIALOG so the page is left.
                    if (buttonId == 2) {
                        this@ProActivityChristmas.handleLayoutFrom(ProLayoutFrom.RETAINIALOG)
                    }
                }
            }).show()
    }

    // Animation frames: price steps from twelve monthly payments down to the discounted first-year price
    private val priceMap = mutableMapOf<Int, String>()
    private fun handlePrice() {
        // Any failure while looking up the SKU details leaves priceMap empty rather than crashing
        // the page. The retain dialog then falls back to the static price.
        try {
            val skuDetails = BillingManager.findSubsSkuDetails(getAnnualSku())
            if (skuDetails != null) {
                val offerPrice = skuDetails.findSubsAppSkuPriceByTagInPlan(
                    "subscription-annual-v2", "firstyear40offv2")
                if (offerPrice != null) {
                    val offerPriceMicros = offerPrice.priceAmountMicros
                    val monthSkuDetails = BillingManager.findSubsSkuDetails("calendar_subscription_month.v1")
                    if (monthSkuDetails != null) {
                        val monthAppSkuPrice = monthSkuDetails.getSubsAppSkuPrice(getMonthBasePlanId())
                        if (monthAppSkuPrice != null) {
                            lifecycleScope.launch {
                                // The price strings are built on a cache-pool thread and written
                                // into priceMap. If this work has not finished when the retain
                                // dialog animates, priceMap is empty and the dialog shows the
                                // fixed first-year price instead.
                                withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                                    // priceAmountMicros is in millionths of the currency unit.
                                    // Twelve monthly payments form the starting price, and the
                                    // difference to the offer is split into 100 equal steps. Keys
                                    // 0..100 are frames, with key 0 as the full twelve-month
                                    // total.
                                    val monthTotalMicros = monthAppSkuPrice.priceAmountMicros * 12
                                    val diffMicros = monthTotalMicros - offerPriceMicros
                                    val span = 100
                                    val microsSize = diffMicros / span
                                    for (i in 0..span) {
                                        priceMap[i] = InputHelper.formatPrice(
                                            application, monthAppSkuPrice.priceCurrencyCode,
                                            ((monthTotalMicros - i * microsSize) * 1.0 / 1_000_000)
                                        )
                                    }
                                    // Integer division in microsSize can leave a remainder, so
                                    // step 100 may stop short of the offer price. When it does, an
                                    // extra frame at key 101 holds the exact offer price. Example:
                                    // 12 x 9,990,000 = 119,880,000 total, offer 71,990,000, diff
                                    // 47,890,000, step 478,900, so step 100 lands on exactly
                                    // 71,990,000 and no extra frame is added.
                                    if (monthTotalMicros - microsSize * span != offerPriceMicros) {
                                        priceMap[span + 1] = InputHelper.formatPrice(
                                            application, monthAppSkuPrice.priceCurrencyCode,
                                            (offerPriceMicros * 1.0 / 1_000_000)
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

    private var firstShow = true
    override fun onBackPressed() {
        // The first back press shows the retain dialog once. firstShow is shared with
        // handleLayoutFrom, so the dialog appears at most once per activity instance, whichever
        // path triggers it first.
        if (retainDialog?.isShowing != true) {
            if (firstShow) {
                firstShow = false
                showRetainDialog()
                return
            }
        }
        // When this page is the task root, MainActivity is opened so that leaving does not close
        // the app.
        if (isTaskRoot) {
            openActivity(MainActivity::class.java)
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun createSkinEntry(): SkinEntry {
        return SkinManager.getInstance().newSkinEntry().apply {
            chPrimary = "#FFC431"
            proPageParams = ProPageParams(
                "shape_rect_solid:#267C60",
                "white-87",
                "shape_rect_orientation:t2b_gradient:#FFEB7E:#F55546_corners:30",
                null,
                "primary",
                "text-60",
                "primary",
                "shape_rect_solid:#FF734D_corners:3",
                null,
                "white",
                "shape_rect_solid:#FF734D_corners:2.5",
                "#66FF734D",
                "white",
                R.drawable.pro_christmas_offer_bg,
                "text-60",
                "primary",
                "layer/shape_rect_solid:#A8CBBF_corners:14;shape_rect_stroke:#1A202021:1_corners:12",
                "black-60",
                "black-87",
                "black-30",
                "layer/shape_rect_solid:#FCF3D8_corners:14;shape_rect_stroke:#FF714B:2_corners:12",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                "shape_rect_solid:#88BBAB_corners:0:0:12:12",
                "white",
                "shape_rect_solid:#FF714B_corners:0:0:12:12",
                "white",
                "text-87",
                "white-12",
                "white-5",
                "text-60",
                "primary",
                "text-50",
                "white-12",
                "text-30"
            )
        }
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getPageName(): String {
        return proPageName
    }

    override fun getPromotionName(): PromotionName {
        return promotionName
    }

    override fun getAnnualSku(): String = "calendar_subscription_annual.v2"

    override val yearOtpOffSku: String
        get() = "year30offv1"

    override fun onPromotionUpdate(
        promotion: PromotionName,
        init: Boolean,
        remainMillis: Long
    ) {
        // Both countdowns show the same remaining promotion time, so the page and the retain
        // dialog stay in step.
        yearCountDown.setTimeFromMillis(remainMillis)
        retainCountDown.setTimeFromMillis(remainMillis)
    }

    override val annualV3Sku: String
        get() = "subscription-annual-v3"

    /**
     * Starts empty and is filled with the V3 yearly price in prepareSkuConfig before the details
     * text uses it.
     */
    private var discountPrice: String? = ""
    override fun prepareSkuConfig() {
        super.prepareSkuConfig()
        val priceInfo = getSkuPriceInfo()
        priceInfo.saveYearByMonth = getString(R.string.phrase_on_sale)
        // The V3 yearly price is used as both the shown yearly price and the discount price in the
        // details line. validatePair is applied after each override.
        discountPrice = getSkuPriceInfo().priceYearV3
        priceInfo.priceYear = getSkuPriceInfo().priceYearV3
        priceInfo.validatePair("priceYear", "priceYearV3")
        priceInfo.priceYearInWeek = priceInfo.priceYearV3InWeek
        priceInfo.validatePair("priceYearInWeek", "priceYearV3InWeek")
        val continueTextMap = priceInfo.continueTextMap
        continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
        val continueIconShow = priceInfo.continueIconShow
        continueIconShow[ProLayoutFrom.PAGE] = true
        continueIconShow[ProLayoutFrom.SKUDIALOG] = true
        continueIconShow[ProLayoutFrom.RETAINIALOG] = true
    }

    override fun bindPriceViews() {
        super.bindPriceViews()
        val vh = viewHolder ?: return
        PriceViewUtils.bindStrikePrice(vh, R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearByMo) {
            createDisplayInfo(
                getSkuProduct("year"),
                "priceYearByMo"
            )
        }
        PriceViewUtils.bindPrice(
            vh, R.id.pro_details, getString(
                R.string.pro_details_easter_active_discount,
                getSkuPriceInfo().priceYear, discountPrice
            )
        ) { createDisplayInfo(getSkuProduct("year"), "priceYearV3") }
        vh.setTextColorSkin(R.id.pro_details, "text-60")
    }

    override fun onYearlyClick(position: Int) {
        startPurchase(getMonthSkuId(), true, getMonthOfferTag())
    }

    override fun handleLayoutFrom(proLayoutFrom: ProLayoutFrom) {
        // On the page, the first close request is turned into showing the retain dialog instead of
        // leaving.
        if (proLayoutFrom == ProLayoutFrom.PAGE && firstShow) {
            firstShow = false
            showRetainDialog()
            return
        }
        if (proLayoutFrom == ProLayoutFrom.RETAINIALOG) {
            // Leaving is posted to the view so it runs after the dialog's dismissal has been
            // handled. The elvis branch only builds a lambda and never invokes it, so without a
            // view nothing runs.
            viewHolder?.itemView?.post {
                super.onBackPressed()
            } ?: {
                if (isTaskRoot) {
                    openActivity(MainActivity::class.java)
                    super.onBackPressed()
                } else {
                    super.onBackPressed()
                }
            }
            return
        }
        // Closing the SKU dialog keeps the user on this page, so the base handling is skipped.
        if (proLayoutFrom == ProLayoutFrom.SKUDIALOG) {
            return
        }
        super.handleLayoutFrom(proLayoutFrom)
    }

    override fun onAnnualClick(position: Int) {
        startPurchase(
            getAnnualSku(),
            true, yearOtpOffSku
        )
    }

    override fun onOtpClick(position: Int) {
        startPurchase(otpSku, true)
    }

    override fun getSeasonEventName(): String? {
        // Only seasons 1 and 2 get an event name suffix. Any other or unknown season gives null.
        return when (season) {
            1 -> "${getPromotionName().eventName}1"
            2 -> "${getPromotionName().eventName}2"
            else -> null
        }
    }

    override val otpSku: String
        get() = "calendar_otp_v01"

    override fun onProContinue(proLayoutFrom: ProLayoutFrom) {
        // Both paths buy the annual SKU with the same yearly offer. Only the reported event
        // differs.
        val sku: String
        if (proLayoutFrom == ProLayoutFrom.PAGE) {
            setPurchaseSource("direct")
            sku = yearOtpOffSku
        } else {
            setPurchaseSource("retain")
            sku = yearOtpOffSku
        }
        startPurchase(getAnnualSku(), false, sku)
    }
}
