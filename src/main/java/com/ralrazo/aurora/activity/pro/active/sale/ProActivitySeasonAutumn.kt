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
import com.lorberio.googlebilling.InputHelper
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.data.ProPageParams
import com.lorberio.resimpl.skin.data.SkinEntry
import app.dialog.DialogHelper
import app.adapter.BenefitsAdapter
import app.calendar.date.CalendarDates
import app.recycler.ViewHelperHolder
import caldav.SkinManager
import intent.DensityUtils
import app.promotion.PromotionManager
import qb.ProLayoutConfig
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NotificationUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.view.FlipClockController
import com.ralrazo.aurora.view.FlipCountdownView
import com.ralrazo.aurora.view.PriceTextView
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setSingleLineState
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

open class ProActivitySeasonAutumn(
    private val layoutRes: Int = R.layout.activity_pro_season_autumn,
    private val proPageName: String = PromotionName.SeasonAutumn.eventName,
    private val promotionName: PromotionName = PromotionName.SeasonAutumn
) : BaseProActiveSaleActivity() {

    private var seasonType: Int? = null
    private var firstShow = true
    private var retainDialog: AppCompatDialog? = null
    private val offerHelper = FlipClockController()
    private var saleText: String = ""

    private var priceAnimator: AnimatorSet? = null
    private val priceSteps = LinkedHashMap<Int, String>()

    override fun getLayoutRes(): Int = layoutRes

    /**
     * Suffixes the event name with the season type. Any type other than 1 or 2, or none yet, gives
     * null.
     */
    override fun getEventNameWithSuffix(): String? {
        return when {
            seasonType == 1 -> "${promotionName.eventName}1"
            seasonType == 2 -> "${promotionName.eventName}2"
            else -> null
        }
    }

    override fun getPromotionName(): PromotionName = promotionName

    override fun getProPageName(): String = proPageName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read after super.onCreate. Anything the base class does during its own onCreate sees
        // seasonType still null.
        seasonType = PromotionManager.activePromotionCode
        getProRootLayout()?.let { layout ->
            layout.setupProData(ProLayoutConfig.getFeatures(true), ProLayoutConfig.getComments())
        }
        holder?.let { holder ->
            holder.setVisibleAt(R.id.pro_count_down_time, true)
            initProTitle()
            holder.setVisibleAt(R.id.pro_continue_icon, true)
            val benefitsAdapter = BenefitsAdapter()
            holder.findViewById<RecyclerView>(R.id.rv_benefits).adapter = benefitsAdapter
            benefitsAdapter.setItems(ProLayoutConfig.getBenefits())
        }
    }

    override fun updateCountdown(
        promotionName: PromotionName, showTip: Boolean, countdownMillis: Long
    ) {
        holder?.findViewById<FlipCountdownView>(R.id.pro_count_down_time)
            ?.setTime(countdownMillis)
        // Keeps the retain dialog's flip clock in step with the page count-down.
        offerHelper.setTimeFromMillis(countdownMillis)
    }

    override fun setupPriceViews() {
        super.setupPriceViews()
        val holder = this.holder ?: return
        PriceViewUtils.bindStrikePriceText(
            holder,
            R.id.pro_sku_year_price_full_thru,
            getSkuPriceInfo().priceYearByMo
        ) {
            getYearByMonthPrice()
        }
        PriceViewUtils.bindPriceText(
            holder,
            R.id.pro_details,
            getString(R.string.pro_details_easter_active_discount, getSkuPriceInfo().priceYear, saleText)
        ) {
            getYearV3Price()
        }.apply {
            holder.setTextColorSkin(R.id.pro_details, "text-60")
        }
    }

    private fun getYearByMonthPrice(): SkuDisplayMapper.DisplayInfo {
        return createDisplayInfo(getSkuProduct("year"), "priceYearByMo")
    }

    private fun getYearV3Price(): SkuDisplayMapper.DisplayInfo {
        return createDisplayInfo(getSkuProduct("year"), "priceYearV3")
    }

    override fun configurePriceData() {
        super.configurePriceData()
        val priceInfo = getSkuPriceInfo()
        priceInfo.saveYearByMonth = getString(R.string.phrase_on_sale)
        // Captures the sale price before the year price is replaced, so the details text in
        // setupPriceViews can include it.
        saleText = getSkuPriceInfo().priceYearV3
        priceInfo.priceYear = getSkuPriceInfo().priceYearV3
        // Each key swap goes with the setter above it, so price views resolve the v3 price, and
        // the v3 weekly price for the week slot.
        priceInfo.validatePair("priceYear", "priceYearV3")
        priceInfo.priceYearInWeek = priceInfo.priceYearV3InWeek
        priceInfo.validatePair("priceYearInWeek", "priceYearV3InWeek")
        val continueTextMap = priceInfo.continueTextMap
        continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)

        priceInfo.continueIconShow[ProLayoutFrom.PAGE] = true
        priceInfo.continueIconShow[ProLayoutFrom.SKUDIALOG] = true
        priceInfo.continueIconShow[ProLayoutFrom.RETAINIALOG] = true
    }

    override fun getSkinEntry(): SkinEntry {
        return SkinManager.getInstance().newSkinEntry().apply {
            // Primary colors
            chPrimary = "#D14F44"

            // Pro page parameters
            proPageParams = ProPageParams(
                // Background settings
                proBgColors = "shape_rect_solid:#FFE2B9",
                proBgTextColors = "white-80",
                proBgDrawable = "shape_rect_orientation:t2b_gradient:#F68D5C:#C63D3D_corners:30",

                // Premium button settings
                proBtnBg = "primary",
                proBtnTextColor = "text-60",
                proBtnText = "primary",
                proBtnIcon = "shape_rect_solid:#EA883E_corners:3",

                // Countdown timer colors
                proTimeBg = "white",
                proTimeUnitColor = "shape_rect_solid:#DD5F56_corners:2.5",
                proTimeTextColor = "#DD5F56",
                proTimeTextColor2 = "white",

                // Offer settings
                proDialogOffImage = R.drawable.bg_offer_season_autumn,
                proDialogOffColor = "text-60",

                // General continue buttons
                proContinueBg = "layer/shape_rect_solid:white-30_corners:11;shape_rect_stroke:#875D3C:1_corners:12",
                proContinueBgTextColor = "text-60",
                proContinueTextColor = "text-87",
                proContinueText = "text-30",
                proContinueBg2 = "layer/shape_rect_solid:#FCF3D8_corners:14;shape_rect_stroke:primary:2_corners:12",

                // Save buttons
                proSave2Bg = "shape_rect_solid:#875D3C_corners:0:0:12:12",
                proSave2Color = "white",
                proSaveBg = "shape_rect_solid:primary_corners:0:0:12:12",
                proSaveColor = "white",

                // Price colors
                proPriceColor1 = "text-87",
                proPriceColor2 = "white-25",
                proPriceColor3 = "white-43",

                // Alternative price colors
                proPriceColor4 = "text-50",
                proPriceColor5 = "primary",
                proPriceColor6 = "text-30",
                proPriceColor7 = "white-25",

                // Bottom price colors
                proBtPriceIconColor1 = "text-30"
            )
        }
    }

    override fun onProLayoutFrom(fromPage: ProLayoutFrom) {
        // A second PAGE event after the dialog has been shown falls through to the last branch and
        // the base class handles it.
        if (fromPage == ProLayoutFrom.PAGE && firstShow) {
            firstShow = false
            showRetainDialog()
        } else if (fromPage == ProLayoutFrom.RETAINIALOG) {
            // Leaves after the current frame, or at once when there is no holder
            holder?.itemView?.post {
                if (isTaskRoot) {
                    openActivity(MainActivity::class.java)
                }
                super.onBackPressed()
            } ?: run {
                if (isTaskRoot) {
                    openActivity(MainActivity::class.java)
                    super.onBackPressed()
                } else {
                    super.onBackPressed()
                }
            }
        } else if (fromPage != ProLayoutFrom.SKUDIALOG) {
            super.onProLayoutFrom(fromPage)
        }
    }

    override fun onProLayoutClick(fromPage: ProLayoutFrom) {
        setPurchaseSource(
            if (fromPage == ProLayoutFrom.PAGE) "direct" else "retain"
        )
        startPurchase(
            getAnnualSkuId(), false, getYear30OffSkuId()
        )
    }

    override fun purchaseAnnualSku(position: Int) {
        startPurchase(
            getAnnualSkuId(), true, getYear30OffSkuId()
        )
    }

    override fun purchaseFirstSku(position: Int) {
        startPurchase(
            getMonthSkuId(), true, getMonthOfferTag()
        )
    }

    override fun purchaseOneTimeSku(position: Int) {
        startPurchase(
            getOneTimeSkuId(), true
        )
    }

    override fun getAnnualSkuId(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getYear30OffSkuId(): String {
        return "year30offv1"
    }

    override fun getAnnualV3SkuId(): String {
        return "subscription-annual-v3"
    }

    override fun getOneTimeSkuId(): String {
        return "calendar_otp_v01"
    }

    override fun onBackPressed() {
        // The first back press, while the retain dialog is not showing, opens the dialog instead
        // of leaving the page. Later presses leave the page.
        if (retainDialog == null || !retainDialog!!.isShowing) {
            if (firstShow) {
                firstShow = false
                showRetainDialog()
                return
            }
        }
        // When this page is the task root, the main screen is opened first so that leaving does
        // not exit the app.
        if (isTaskRoot) {
            openActivity(MainActivity::class.java)
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    private fun showRetainDialog() {
        val isYearWithOff = seasonType == 2
        val nowTime = System.currentTimeMillis()
        // Stores today's date code under the page name each time the retain dialog is shown.
        SharedPrefUtils.putDateCode(getProPageName(), CalendarDates.getDateCode(nowTime))
        retainDialog = DialogUtils.builder(this)
            .setLayout(R.layout.pro_dialog_retain_seasonautumn)
            .setTitleRes(
                if (isYearWithOff) R.string.pro_season2025_retain_title else R.string.pro_mid_year_retain_title,
            )
            .setMessage(
                NotificationUtils.getColoredText(
                    this,
                    R.string.pro_retain_desc,
                    Color.parseColor(getSkinEntry().chPrimary!!)
                )
            )
            .setCancelable(false).setCanceledOnTouchOutside(true)
            .setKeyListener(
                DialogInterface.OnKeyListener { dialog, keyCode, event ->
                    onRetainKey(dialog, keyCode, event)
                }
            ).
            setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(
                    dialog: AppCompatDialog, holder: ViewHelperHolder
                ) {
                    super.onCreated(dialog, holder)
                    offerHelper.bindViewHolder(holder)
                    holder.setImageResourceAt(R.id.iv_offer_bg, getSkinEntry().proPageParams.proDialogOffImage)
                    holder.setVisibleAt(R.id.pro_continue_icon, true)
                    holder.setTextColorAt(R.id.pro_continue_text, Color.WHITE)
                    holder.setImageTintColorAt(R.id.pro_continue_icon, Color.WHITE)
                    holder.setTextResAt(R.id.pro_continue_text, if (isYearWithOff) R.string.general_get_now else R.string.pro_easter_title)
                    // Season type 2 offers the annual plan at the first-year 40%-off price with a
                    // count-down. Any other type uses the 30%-off offer and shows the description
                    // instead.
                    val originSku: String
                    if (isYearWithOff) {
                        holder.setVisibleAt(R.id.group_count_down, true)
                        holder.setVisibleAt(R.id.dialog_desc, false)
                        val title = getString(R.string.phrase_conversion_week_price, getSkuPriceInfo().priceYear40ffV2FirstInWeek)
                        PriceViewUtils.bindPriceText(
                            holder,
                            R.id.tv_conversion_week_price,
                            title
                        ) {
                            priceYear40ffV2Info("firstyear40offv2")
                        }
                        setSingleLineState(holder, R.id.tv_full_price, true)
                        PriceViewUtils.bindPriceText(
                            holder,
                            R.id.tv_full_price,
                            getSkuPriceInfo().priceYearByMo
                        ) {
                            priceYearByMoInfo("firstyear40offv2")
                        }
                        originSku = "firstyear40offv2"
                        val yearPriceText = holder.findViewById<PriceTextView>(R.id.tv_year_price)
                        val offIcon = holder.findViewById<ImageView>(R.id.iv_offer_bg)
                        // Posted so the image and the price text have been laid out; before layout
                        // their x, y, width and height are zero and the offset would be wrong.
                        offIcon.post {
                            animateOffer(
                                yearPriceText,
                                offIcon,
                                "firstyear40offv2",
                                holder
                            )
                        }
                    } else {
                        holder.setVisibleAt(R.id.group_count_down, false)
                        holder.setVisibleAt(R.id.dialog_desc, true)
                        originSku = getYear30OffSkuId()
                    }
                    // Type 2 buys the annual product on the v2 base plan; other types use the v3
                    // base plan. Both use the offer chosen above.
                    val discountSkuId = if (isYearWithOff) "subscription-annual-v2" else getAnnualV3SkuId()
                    holder.setClickListenerAt(R.id.pro_continue_layout) { v ->
                        onContinueClick(dialog, discountSkuId, originSku, v)
                    }
                }

                override fun onShow(dialog: AppCompatDialog, holder: ViewHelperHolder) {
                    // Stops any price animation still running from an earlier showing of the
                    // dialog.
                    priceAnimator?.cancel()
                    super.onShow(dialog, holder)
                }

                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    // Only the button with id 2 leaves the page; other buttons do nothing.
                    if (which == 2) {
                        onProLayoutFrom(ProLayoutFrom.RETAINIALOG)
                    }
                }

            })
            .show()
    }

    private fun priceYear40ffV2Info(storeSku: String): SkuDisplayMapper.DisplayInfo {
        return createDisplayInfo(
            SkuDisplayMapper.Product(getAnnualSkuId(), "subscription-annual-v2", storeSku),
            "priceYear40ffV2FirstInWeek"
        )
    }

    private fun priceYearByMoInfo(storeSku: String): SkuDisplayMapper.DisplayInfo {
        return createDisplayInfo(
            SkuDisplayMapper.Product(getAnnualSkuId(), "subscription-annual-v2", storeSku),
            "priceYearByMo"
        )
    }

    private fun animatedPriceInfo(animator: ValueAnimator, storeSku: String): SkuDisplayMapper.DisplayInfo {
        val priceText = priceSteps[animator.animatedValue as Int]
        return pickPriceOffer(priceText, "subscription-annual-v2", storeSku)
    }

    private fun firstPriceInfo(storeSku: String): SkuDisplayMapper.DisplayInfo {
        return pickPriceOffer(
            getSkuPriceInfo().priceYearByMo,
            "subscription-annual-v2",
            storeSku
        )
    }

    private fun priceTextInfo(storeSku: String): SkuDisplayMapper.DisplayInfo {
        return pickPriceOffer(
            getSkuPriceInfo().priceYear40ffFirst,
            "subscription-annual-v2",
            storeSku
        )
    }

    private fun animateOffer(
        priceTv: PriceTextView,
        offerBg: ImageView,
        originSku: String,
        holder: ViewHelperHolder
    ) {
        priceTv.setPriceText(getSkuPriceInfo().priceYearByMo) {
            firstPriceInfo(originSku)
        }
        priceTv.scaleX = 1.4f
        priceTv.scaleY = 1.4f
        // Offset that moves the price text from its layout position onto the centre of the offer
        // image. The move animation later brings it back to zero while the scale shrinks from 1.4
        // to 1.
        val dx = offerBg.x + offerBg.width / 2 - (priceTv.x + priceTv.width / 2)
        val dy = offerBg.y + offerBg.height / 2 - (priceTv.y + priceTv.height / 2)
        priceTv.translationX = dx
        priceTv.translationY = dy
        val startTop = DensityUtils.dpToPx(-200f)
        val showAnim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(offerBg, "translationY", startTop, 0f),
                ObjectAnimator.ofFloat(priceTv, "translationY", startTop, dy),
                ObjectAnimator.ofFloat(offerBg, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(priceTv, "alpha", 0f, 1f)
            )
            interpolator = DecelerateInterpolator()
            duration = 500
        }
        // The price steps are filled on a background pool after onCreate. If they are not ready
        // when the dialog opens, the price jumps straight to the year price with no count-down.
        val priceRangeAnim: ValueAnimator?
        if (priceSteps.isNotEmpty()) {
            val keys = priceSteps.keys.toIntArray()
            // Animates over the map keys in insertion order, which the LinkedHashMap keeps. That
            // order is 0 to 100, plus 101 when the exact offer price was added, so the shown price
            // walks from the full yearly price down to the offer.
            priceRangeAnim = ValueAnimator.ofInt(*keys).apply {
                duration = 1000
                interpolator = AccelerateDecelerateInterpolator()
                // The animated value is always one of the map keys, so the lookup finds a price
                // text.
                addUpdateListener { animator ->
                    priceTv.setPriceText(priceSteps[animator.animatedValue as Int]) {
                        animatedPriceInfo(animator, originSku)
                    }
                }
            }
        } else {
            priceTv.setPriceText(getSkuPriceInfo().priceYear40ffFirst) {
                priceTextInfo(originSku)
            }
            priceRangeAnim = null
        }
        val moveAnim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(priceTv, "translationX", dx, 0f),
                ObjectAnimator.ofFloat(priceTv, "translationY", dy, 0f),
                ObjectAnimator.ofFloat(priceTv, "scaleX", 1.4f, 1.0f),
                ObjectAnimator.ofFloat(priceTv, "scaleY", 1.4f, 1.0f)
            )
            interpolator = DecelerateInterpolator()
            duration = 320
        }
        val rowYearPriceUnit = holder.findViewById<View>(R.id.tv_year_price_unit)
        val firstPriceTv = holder.findViewById<View>(R.id.tv_full_price)
        val showAnim2 = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(rowYearPriceUnit, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(firstPriceTv, "alpha", 0f, 1f)
            )
            interpolator = DecelerateInterpolator()
            duration = 320
        }
        // The order is: drop in the image and the enlarged price (500 ms), count the price down
        // (1000 ms, when steps exist), move the price into place (320 ms), then fade in the unit
        // and the full price (320 ms).
        AnimatorSet().apply {
            if (priceRangeAnim == null) {
                playSequentially(showAnim, moveAnim, showAnim2)
            } else {
                playSequentially(showAnim, priceRangeAnim, moveAnim, showAnim2)
            }
            start()
        }
    }

    private fun onContinueClick(
        dialog: AppCompatDialog, discountSkuId: String, originSku: String, clickView: View
    ) {
        setPurchaseSource("retain")
        DialogHelper.dismissSafely(this, dialog)
        BillingManager.purchaseSubs(
            this, getAnnualSkuId(), discountSkuId, this, originSku
        )
        reportContinueClick(
            getAnnualSkuId(), false
        )
    }

    private fun onRetainKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Consumes only the back key. Every other key falls through to the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
            return true
        }
        return false
    }

    private fun initProTitle() {
        holder?.let { holder ->
            holder.setTextResLeaveVisibilityAt(R.id.pro_normal_title, R.string.mine_upgrade_pro)
            handlePrice()
        }
    }

    /**
     * If the needed products are not loaded, or a lookup throws, priceSteps stays empty and the
     * animation shows the year price directly.
     */
    private fun handlePrice() {
        try {
            BillingManager.findSubsSkuDetails(getAnnualSkuId())?.let { subsSkuDetails ->
                subsSkuDetails.findSubsAppSkuPriceByTagInPlan(
                    "subscription-annual-v2",
                    "firstyear40offv2"
                )?.let { offerPrice ->
                    val firstPriceMicro = offerPrice.priceAmountMicros
                    BillingManager.findSubsSkuDetails("calendar_subscription_month.v1")?.let { monthDetails ->
                        monthDetails.getSubsAppSkuPrice(getMonthBasePlanId())?.let { monthPrice ->
                            val scope = lifecycleScope
                            scope.launch {
                                // Precompute the price texts shown while the year price counts down
                                withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                                    val priceYearMicro = monthPrice.priceAmountMicros * 12
                                    // If the monthly price times twelve is below the offer price,
                                    // the step is negative and the prices climb instead of
                                    // falling.
                                    val step = (priceYearMicro - firstPriceMicro) / 100
                                    for (i in 0..100) {
                                        // Walks 101 evenly spaced prices from twelve months of the
                                        // monthly price down toward the first-year offer price.
                                        // For example, a monthly price of 5,000,000 micros gives
                                        // 60,000,000 a year; with an offer of 30,000,000 the step
                                        // is 300,000, so i = 0 is 60,000,000 and i = 100 is
                                        // 30,000,000.
                                        val priceMicro: Long = priceYearMicro - i * step
                                        val priceText = InputHelper.formatPrice(
                                            application,
                                            monthPrice.priceCurrencyCode,
                                            priceMicro * 1.0 / 1000000
                                        )
                                        priceSteps[i] = priceText
                                    }
                                    // Integer division of the gap by 100 can drop a remainder, so
                                    // the step at i = 100 may miss the offer price. Key 101 then
                                    // holds the exact offer price so the count-down always ends on
                                    // it. For example, a gap of 30,000,050 gives a step of
                                    // 300,000, and i = 100 lands 50 micros above the offer.
                                    if (priceYearMicro - step * 100 != firstPriceMicro) {
                                        val priceText = InputHelper.formatPrice(
                                            application,
                                            monthPrice.priceCurrencyCode,
                                            firstPriceMicro * 1.0 / 1000000
                                        )
                                        priceSteps[101] = priceText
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
}
