package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.BaseProActiveActivity
import app.adapter.PrivilegeAdapter as BenefitsAdapter2
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import app.recycler.ViewHelperHolder as BaseViewHolder
import qb.ProLayoutConfig as BenefitsData
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.InputHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.manager.OfferManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.dialog.DialogHelper
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadUtils
import com.ralrazo.aurora.view.FlipLayout
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setStrikeThrough
import intent.DensityUtils as DimenUtils
import caldav.SkinManager
import com.ralrazo.aurora.pool.TimeUtils

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProActivitySeason2025(
    @param:LayoutRes private val layoutId: Int = R.layout.activity_pro_season2025,
    private val pageName: String = "2025spring",
) : BaseProActiveActivity() {
    private var hour1Flip: FlipLayout? = null
    private var hour2Flip: FlipLayout? = null
    private var minute1Flip: FlipLayout? = null
    private var minute2Flip: FlipLayout? = null
    private var second1Flip: FlipLayout? = null
    private var second2Flip: FlipLayout? = null

    private var dialogHour1Flip: FlipLayout? = null
    private var dialogHour2Flip: FlipLayout? = null
    private var dialogMinute1Flip: FlipLayout? = null
    private var dialogMinute2Flip: FlipLayout? = null
    private var dialogSecond1Flip: FlipLayout? = null
    private var dialogSecond2Flip: FlipLayout? = null

    private var hourTens: Int = 0
    private var hourOnes: Int = 0
    private var minuteTens: Int = 0
    private var minuteOnes: Int = 0
    private var secondTens: Int = 0
    private var secondOnes: Int = 0

    private var offerAnimatorSet: AnimatorSet? = null
    private var retainPending: Boolean = true

    private var retainDialog: AppCompatDialog? = null
    private var discountText: String = ""

    // Formatted prices for the dialog's price roll animation, keyed by step index
    private var priceSteps = mutableMapOf<Int, String>()

    private var countDownTimer: CountDownTimer? = null
    private val promoEndMillis: Long
    private val promoActive: Boolean
    private val remainingMillis: Long

    /**
     * Both the promotion window and the remaining time are fixed once at construction. They are
     * not re-read while the page stays open.
     */
    init {
        val now = System.currentTimeMillis()
        promoEndMillis = getEndMillis()
        val startMillis = getStartMillis()
        // Needs a known start time and now inside [start, end], both ends inclusive.
        // remainingMillis is therefore never negative while this is true.
        promoActive = startMillis != null && startMillis <= now && now <= promoEndMillis
        remainingMillis = promoEndMillis - now
        // The retain dialog is offered once a day, or always while the promotion runs
        retainPending =
            SharedPrefUtils.getLastPromoDay(getPageName()) != TimeUtils.getDayKey(now) || promoActive
        // The timer only exists while the promotion is active. It ticks once a second until the
        // end time.
        if (promoActive) {
            countDownTimer = object :
                CountDownTimer(remainingMillis, 1000) {
                override fun onTick(millis: Long) {
                    // Ticks do nothing until initCountDownViews has bound the page's first hour
                    // flip.
                    hour1Flip?.run {
                        updateCountDown(millis / 1000)
                    }
                }

                override fun onFinish() {
                }

            }
        }
    }

    override fun getPageName(): String = pageName

    override fun getSkinEntry(): SkinEntry {
        return SkinManager.getSkin().createDarkSkin()
    }

    /**
     * Fills priceSteps for the dialog's price roll, from twelve monthly payments down to the intro
     * annual price, in 100 equal micro-unit steps. If either price is not available it returns
     * early, priceSteps stays empty, and the dialog shows the plain year price with no roll. The
     * catch covers the lookups before launch, not the formatting loop that runs later inside the
     * coroutine.
     */
    private fun handlePrice() {
        try {
            val yearSubsPrice =
                BillingManagerApp.getSubsSkuDetail(getAnnualSkuId())
                    ?.findSubsAppSkuPriceByTagInPlan("subscription-annual-v2", "firstyear40offv2")
            yearSubsPrice ?: return
            val yearSubsInitAmount = yearSubsPrice.priceAmountMicros

            val monthlySubsPrice =
                BillingManagerApp.getSubsSkuDetail(MONTHLY_SKU_ID)
                    ?.getSubsAppSkuPrice(getMonthBasePlanIds().first()) ?: return
            lifecycleScope.launch {
                withContext(ThreadUtils.getExecutor().asCoroutineDispatcher()) {
                    val oldYearSubsAmount = monthlySubsPrice.priceAmountMicros * 12
                    // This is negative when the annual price exceeds twelve monthly payments, and
                    // then the roll counts upward.
                    val preStepDiff = (oldYearSubsAmount - yearSubsInitAmount) / 100
                    for (i in 0..100) {
                        priceSteps[i] =
                            InputHelper.formatPrice(
                                application,
                                monthlySubsPrice.priceCurrencyCode,
                                (oldYearSubsAmount - preStepDiff * i) / 1000_000.0
                            )
                    }
                    // Integer division of the step size can leave step 100 off the real price. In
                    // that case key 101 is added so the roll still ends on the exact amount. With
                    // 59_880_000 and 35_990_000 micros, the step is 238_900 and step 100 lands
                    // exactly, so there is no 101. With 35_990_050, the step is 238_899, step 100
                    // gives 35_990_100, and 101 is added.
                    if (oldYearSubsAmount - preStepDiff * 100 != yearSubsInitAmount) {
                        priceSteps[101] =
                            InputHelper.formatPrice(
                                application,
                                monthlySubsPrice.priceCurrencyCode,
                                yearSubsInitAmount / 1000_000.0
                            )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun updatePriceViews() {
        super.updatePriceViews()
        initPriceInfo()
        viewHolder?.let { holder ->
            holder.setPriceText(R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearFull)
            holder.setText(
                R.id.pro_details,
                getString(
                    R.string.pro_details_easter_active_discount,
                    getSkuPriceInfo().priceYear,
                    discountText
                )
            )
            holder.setTextColor(R.id.pro_details, getColor(R.color.white_60alpha))
        }
    }

    /**
     * discountText takes the off text the base set-up produced, for use in the details line in
     * updatePriceViews.
     */
    private fun initPriceInfo() {
        // The page's offer gives the year price shown and the off text.
        applyPageOffer(getPageName())
        getSkuPriceInfo().apply {
            saveYearByMonth = getString(R.string.phrase_on_sale)
            discountText = getSkuPriceInfo().saveYearByFullYear
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
            // The highlight is on for the page, the SKU dialog and the retain dialog alike.
            continueIconShow[ProLayoutFrom.PAGE] = true
            continueIconShow[ProLayoutFrom.SKUDIALOG] = true
            continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int = layoutId

    fun getOneTimeSkuId(): String {
        return ONE_TIME_SKU_ID
    }

    override fun getOtpProductId(): String = getOneTimeSkuId()

    fun getOfferTag(): String {
        return "year30offv1"
    }

    override fun getYearOfferId(): String = getOfferTag()

    fun getAnnualSkuId(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getYearProductId(): String = getAnnualSkuId()

    fun getRetainSubId(): String {
        return "subscription-annual-v3"
    }

    override fun getYearBasePlanId(): String = getRetainSubId()

    override fun purchaseMonthly(source: Int) {
        startPurchase(MONTHLY_SKU_ID, true)
    }

    override fun purchaseOneTime(source: Int) {
        startPurchase(getOneTimeSkuId(), true)
    }

    override fun purchaseAnnual(source: Int) {
        startPurchase(getAnnualSkuId(), true, getOfferTag())
    }

    /**
     * Any source other than the page itself is recorded as "retain".
     */
    override fun onPurchaseClick(proLayoutFrom: ProLayoutFrom) {
        val from = if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain"
        setPurchaseSource(from)
        startPurchase(getAnnualSkuId(), false, getOfferTag())
    }

    /**
     * Closing the page the first time, while the retain dialog is still pending, shows the dialog
     * instead of leaving.
     */
    override fun onCloseClick(proLayoutFrom: ProLayoutFrom) {
        when {
            proLayoutFrom == ProLayoutFrom.PAGE && retainPending -> {
                retainPending = false
                showRetainDialog()
            }

            proLayoutFrom == ProLayoutFrom.RETAINIALOG -> {
                // Posted to the page's view so that leaving runs after the dialog's click handling
                // has returned. With no view holder it leaves at once.
                viewHolder?.itemView?.post {
                    if (isTaskRoot) {
                        openActivity(MainActivity::class.java)
                    }
                    super.onBackPressed()
                } ?: kotlin.run {
                    // As task root there is no screen below, so MainActivity is opened before
                    // finishing.
                    if (isTaskRoot) {
                        openActivity(MainActivity::class.java)
                        super.onBackPressed()
                    } else {
                        super.onBackPressed()
                    }
                }
            }

            // Closing the SKU dialog keeps the page open and does not reach the base handling.
            proLayoutFrom == ProLayoutFrom.SKUDIALOG -> {
            }

            else -> {
                super.onCloseClick(proLayoutFrom)
            }
        }
    }

    /**
     * The first back press with the retain dialog pending shows the dialog. Any later press, or
     * one while it is showing, leaves the page.
     */
    override fun onBackPressed() {
        if (retainDialog?.isShowing != true) {
            if (retainPending) {
                retainPending = false
                showRetainDialog()
                return
            }
        }

        // As task root, MainActivity is opened first so leaving does not end on an empty task.
        if (isTaskRoot) {
            openActivity(MainActivity::class.java)
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getProRootLayout()?.let {
            it.setupProData(BenefitsData.getFeatures(true), BenefitsData.getComments())
        }

        viewHolder?.run {
            setVisible(R.id.pro_count_down_time, promoActive)
            if (promoActive) {
                initCountDownViews()
            }
            setSkinBackground(
                R.id.pro_continue_container,
                "ripple/shape_rect_orientation:t2b_gradient:#F9EF79:#FD6427_corners:30"
            )
            // Mirror the side images for right-to-left layouts
            val scaleX = if (DimenUtils.isRtl(findView(R.id.iv_content1_left))) -1f else 1f
            // The direction is read from one view and applied to all four side images.
            setScaleXAt(R.id.iv_content1_left, scaleX)
            setScaleXAt(R.id.iv_content2_left, scaleX)
            setScaleXAt(R.id.iv_content1_right, scaleX)
            setScaleXAt(R.id.iv_content2_right, scaleX)

            setVisible(R.id.pro_continue_icon, true)

            val adapter =
                BenefitsAdapter2(this@ProActivitySeason2025, R.layout.adapter_season2025_benefits)
            val rv = findView(R.id.rv_benefits) as RecyclerView
            rv.adapter = adapter
            adapter.setItems(BenefitsData.getBenefits())
        }

        // Only one flag is set per open. The first offer takes precedence, and the second is
        // marked only when the first is absent.
        val offerInfo = OfferManager.getOffer(getPageName())
        if (offerInfo != null) {
            if (offerInfo.getPageOffer() != null) {
                if (!SharedPrefUtils.isOfferShown(getPageName(), 1)) {
                    SharedPrefUtils.setOfferShown(getPageName(), 1, true)
                }
            } else if (offerInfo.getSubsOffer() != null) {
                if (!SharedPrefUtils.isOfferShown(getPageName(), 2)) {
                    SharedPrefUtils.setOfferShown(getPageName(), 2, true)
                }
            }
        }

    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun initCountDownViews() {
        viewHolder?.let { holder ->
            holder.setTextRes(R.id.pro_normal_title, R.string.mine_upgrade_pro)

            hour1Flip = holder.findView(R.id.flip_count_down_hour1) as FlipLayout?
            hour2Flip = holder.findView(R.id.flip_count_down_hour2) as FlipLayout?
            minute1Flip = holder.findView(R.id.flip_count_down_min1) as FlipLayout?
            minute2Flip = holder.findView(R.id.flip_count_down_min2) as FlipLayout?
            second1Flip = holder.findView(R.id.flip_count_down_sec1) as FlipLayout?
            second2Flip = holder.findView(R.id.flip_count_down_sec2) as FlipLayout?

            if (remainingMillis > 0) {
                // Example: 90_061_000 ms is 25 h 1 min 1 s. That gives hour digits 2,5, minute
                // digits 0,1 and second digits 0,1.
                hourTens = ((remainingMillis / 1000 / 3600 / 10).toInt())
                hourOnes = ((remainingMillis / 1000 / 3600 % 10).toInt())
                minuteTens = ((remainingMillis / 1000 / 60 % 60 / 10).toInt())
                minuteOnes = ((remainingMillis / 1000 / 60 % 60 % 10).toInt())
                secondTens = ((remainingMillis / 1000 % 60 / 10).toInt())
                secondOnes = ((remainingMillis / 1000 % 60 % 10).toInt())

                hour1Flip?.setValue(hourTens, 2, "Hour")
                hour2Flip?.setValue(hourOnes, 4, "Hour")
                minute1Flip?.setValue(minuteTens, 6, "MINUTE")
                minute2Flip?.setValue(minuteOnes, 9, "MINUTE")
                second1Flip?.setValue(secondTens, 6, "SECOND")
                second2Flip?.setValue(secondOnes, 9, "SECOND")
                // The timer starts and handlePrice runs only here. Both need the promotion to be
                // active with time left.
                countDownTimer?.start()
                handlePrice()
            } else {
                // The digit fields all start at 0, so this call changes no digit and flips
                // nothing.
                updateCountDown(0)
            }
        }
    }

    /**
     * Splits a seconds count into six digits and flips only the digits that changed. The page and
     * dialog flips share the cached digit fields. Example: 3725 s gives hours 0,1, minutes 0,2 and
     * seconds 0,5. At 3724 only the last second digit flips. Hours are not capped at 24, so 100 h
     * or more makes hourTens 10 or above.
     */
    fun updateCountDown(seconds: Long) {
        val totalMinutes = seconds / 60
        val totalHours = totalMinutes / 60
        val minutes = totalMinutes % 60
        val realSeconds = seconds % 60

        val newHourTens = (totalHours / 10).toInt()
        if (newHourTens != hourTens) {
            hourTens = newHourTens
            hour1Flip?.flipTo(1, 2, "HOUR", false, hourTens)
            dialogHour1Flip?.flipTo(1, 2, "HOUR", false, hourTens)
        }
        val newHourOnes = (totalHours % 10).toInt()
        if (newHourOnes != hourOnes) {
            hourOnes = newHourOnes
            hour2Flip?.flipTo(1, 4, "HOUR", false, hourOnes)
            dialogHour2Flip?.flipTo(1, 4, "HOUR", false, hourOnes)
        }

        val newMinuteTens = (minutes / 10).toInt()
        if (newMinuteTens != minuteTens) {
            minuteTens = newMinuteTens
            minute1Flip?.flipTo(1, 6, "MINUTE", false, minuteTens)
            dialogMinute1Flip?.flipTo(1, 6, "MINUTE", false, minuteTens)
        }
        val newMinuteOnes = (minutes % 10).toInt()
        if (newMinuteOnes != minuteOnes) {
            minuteOnes = newMinuteOnes
            minute2Flip?.flipTo(1, 9, "MINUTE", false, minuteOnes)
            dialogMinute2Flip?.flipTo(1, 9, "MINUTE", false, minuteOnes)
        }

        val newSecondTens = (realSeconds / 10).toInt()
        if (newSecondTens != secondTens) {
            secondTens = newSecondTens
            second1Flip?.flipTo(1, 6, "SECOND", false, secondTens)
            dialogSecond1Flip?.flipTo(1, 6, "SECOND", false, secondTens)
        }

        val newSecondOnes = (realSeconds % 10).toInt()
        if (newSecondOnes != secondOnes) {
            secondOnes = newSecondOnes
            second2Flip?.flipTo(1, 9, "SECOND", false, secondOnes)
            dialogSecond2Flip?.flipTo(1, 9, "SECOND", false, secondOnes)
        }
    }

    private fun showRetainDialog() {
        // Looked up by this fixed key, not by the pageName constructor argument.
        val offerInfo =
            OfferManager.getOffer("2025spring")
        // The second offer selects the countdown, price-roll layout. Without it, the dialog shows
        // the plain description text.
        val isShowOffer = offerInfo != null && offerInfo.getSubsOffer() != null

        val currentTime = System.currentTimeMillis()
        // Recording today's key makes retainPending false on later opens the same day, unless the
        // promotion is active.
        SharedPrefUtils.setLastPromoDay(getPageName(), TimeUtils.getDayKey(currentTime))
        retainDialog = DialogHelper.builder(this)
            .setLayoutId(R.layout.pro_dialog_retain_season2025)
            .setTitleId(if (isShowOffer) R.string.pro_season2025_retain_title else R.string.pro_mid_year_retain_title)
            .setCancelable(false)
            .setKeyListener(::onRetainKey)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    holder: BaseViewHolder,
                    type: Int
                ) {
                    // Type 2 routes through the same close path as the retain layout's own close.
                    if (type == 2) {
                        onCloseClick(ProLayoutFrom.RETAINIALOG)
                    }
                }

                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: BaseViewHolder
                ) {
                    super.onCreated(alertDialog, baseViewHolder)
                    baseViewHolder.setVisible(R.id.pro_continue_icon, true)
                    baseViewHolder.setTextColor(R.id.pro_continue_text, -1)
                    baseViewHolder.setImageTint(R.id.pro_continue_icon, -1)
                    baseViewHolder.setBackground(
                        R.id.pro_continue_container,
                        SkinHelper.getDrawable(
                            baseViewHolder.getContext(),
                            "ripple/shape_rect_orientation:t2b_gradient:#F9E875:#FD6628_corners:30"
                        )
                    )
                    baseViewHolder.setTextRes(
                        R.id.pro_continue_text,
                        if (isShowOffer) R.string.general_get_now
                        else R.string.pro_easter_title
                    )

                    val sku: String
                    val tag: String
                    if (isShowOffer) {
                        // The same plan and offer tag that handlePrice reads, so the rolled-to
                        // price matches what this button buys.
                        sku = "subscription-annual-v2"
                        tag = "firstyear40offv2"
                        baseViewHolder.setVisible(R.id.group_count_down, true)
                        baseViewHolder.setVisible(R.id.dialog_desc, false)
                        baseViewHolder.setText(
                            R.id.tv_conversion_week_price,
                            getString(
                                R.string.phrase_conversion_week_price,
                                getSkuPriceInfo().priceYearInWeek
                            )
                        )
                        // The dialog flips start from the digits already cached for the page.
                        // After that, updateCountDown moves them in step with the page.
                        if (remainingMillis > 0) {
                            dialogHour1Flip =
                                baseViewHolder.findView(R.id.flip_count_down_hour1) as FlipLayout?
                            dialogHour2Flip =
                                baseViewHolder.findView(R.id.flip_count_down_hour2) as FlipLayout?
                            dialogMinute1Flip =
                                baseViewHolder.findView(R.id.flip_count_down_min1) as FlipLayout?
                            dialogMinute2Flip =
                                baseViewHolder.findView(R.id.flip_count_down_min2) as FlipLayout?
                            dialogSecond1Flip =
                                baseViewHolder.findView(R.id.flip_count_down_sec1) as FlipLayout?
                            dialogSecond2Flip =
                                baseViewHolder.findView(R.id.flip_count_down_sec2) as FlipLayout?
                            dialogHour1Flip?.setValue(hourTens, 2, "Hour")
                            dialogHour2Flip?.setValue(hourOnes, 4, "Hour")
                            dialogMinute1Flip?.setValue(minuteTens, 6, "MINUTE")
                            dialogMinute2Flip?.setValue(minuteOnes, 9, "MINUTE")
                            dialogSecond1Flip?.setValue(secondTens, 6, "SECOND")
                            dialogSecond2Flip?.setValue(secondOnes, 9, "SECOND")
                        }
                        baseViewHolder.setStrikeThrough(R.id.tv_full_price, true)
                        baseViewHolder.setText(R.id.tv_full_price, getSkuPriceInfo().priceYearFull)
                        val priceTextView =
                            baseViewHolder.findView(R.id.tv_year_price) as TextView
                        val priceBg = baseViewHolder.findView(R.id.iv_offer_bg) as ImageView
                        // Posted so the layout pass has run and x, y, width and height hold real
                        // values for the offset math below.
                        priceBg.post {
                            fun animPrice(animation: ValueAnimator) {
                                priceTextView.text =
                                    priceSteps[animation.animatedValue as Int]
                            }

                            priceTextView.text = getSkuPriceInfo().priceYearFull
                            priceTextView.scaleX = 1.4f
                            priceTextView.scaleY = 1.4f
                            // Offset from the price text's centre to the offer image's centre
                            val fromX =
                                priceBg.x + priceBg.width / 2 - (priceTextView.x + priceTextView.width / 2)
                            val fromY =
                                priceBg.y + priceBg.height / 2 - (priceTextView.y + priceTextView.height / 2)
                            priceTextView.translationX = fromX
                            priceTextView.translationY = fromY
                            // A negative value, so both views start 200 dp above their resting
                            // place.
                            val height = DimenUtils.dpToPx(-200f)
                            val appearDuration = 500L
                            val appearSet = AnimatorSet()
                            appearSet.playTogether(
                                ObjectAnimator.ofFloat(
                                    priceBg,
                                    "translationY",
                                    height,
                                    0f
                                ),
                                ObjectAnimator.ofFloat(
                                    priceTextView,
                                    "translationY",
                                    height,
                                    fromY
                                ),
                                ObjectAnimator.ofFloat(priceBg, "alpha", 0f, 1f),
                                ObjectAnimator.ofFloat(priceTextView, "alpha", 0f, 1f)
                            )
                            appearSet.interpolator = DecelerateInterpolator()
                            appearSet.duration = appearDuration

                            val valueAnimator = if (priceSteps.isNotEmpty()) {
                                // mutableMapOf keeps insertion order, so the keys come out as
                                // 0..100 (then 101). The animator steps through them in that
                                // order.
                                val values = priceSteps.keys.toIntArray()
                                val valueAnimator = ValueAnimator.ofInt(*values).apply {
                                    duration = 1000L
                                    interpolator = AccelerateDecelerateInterpolator()
                                    addUpdateListener(::animPrice)
                                }
                                valueAnimator
                            } else {
                                priceTextView.text = getSkuPriceInfo().priceYear
                                null
                            }

                            val secondAppearSet = AnimatorSet()
                            secondAppearSet.playTogether(
                                ObjectAnimator.ofFloat(priceTextView, "translationX", fromX, 0f),
                                ObjectAnimator.ofFloat(
                                    priceTextView,
                                    "translationY",
                                    fromY,
                                    0f
                                ),
                                ObjectAnimator.ofFloat(priceTextView, "scaleX", 1.4f, 1f),
                                ObjectAnimator.ofFloat(priceTextView, "scaleY", 1.4f, 1f)
                            )
                            secondAppearSet.interpolator = DecelerateInterpolator()
                            secondAppearSet.setDuration(320L)

                            val thirdAppearSet = AnimatorSet()
                            thirdAppearSet.playTogether(
                                ObjectAnimator.ofFloat(
                                    baseViewHolder.findView(R.id.tv_year_price_unit),
                                    "alpha",
                                    0f,
                                    1f
                                ),
                                ObjectAnimator.ofFloat(
                                    baseViewHolder.findView(R.id.tv_full_price),
                                    "alpha",
                                    0f,
                                    1f
                                )
                            )
                            thirdAppearSet.interpolator = DecelerateInterpolator()
                            thirdAppearSet.duration = 320L

                            // Order is drop-in with fade (500 ms), price roll (1000 ms), then move
                            // to place and shrink from 1.4x (320 ms), then fade in the unit and
                            // full price (320 ms). That makes 2140 ms in all, or 1140 ms without
                            // the roll.
                            val animatorSet = AnimatorSet()
                            if (valueAnimator == null) {
                                animatorSet.playSequentially(
                                    appearSet,
                                    secondAppearSet,
                                    thirdAppearSet
                                )
                            } else {
                                animatorSet.playSequentially(
                                    appearSet,
                                    valueAnimator,
                                    secondAppearSet,
                                    thirdAppearSet
                                )
                            }
                            animatorSet.start()
                        }
                    } else {
                        baseViewHolder.setVisible(R.id.group_count_down, false)
                        baseViewHolder.setVisible(R.id.dialog_desc, true)
                        tag = getOfferTag()
                        sku = getRetainSubId()
                        val spannableString = SpannableStringBuilder(
                            baseViewHolder.getContext().getText(R.string.pro_retain_desc)
                        )
                        // Only the first colour span of the resource text is recoloured, with a
                        // new yellow span over the same range. Text without colour spans is shown
                        // as it is.
                        val colorSpans: Array<out ForegroundColorSpan>? =
                            spannableString.getSpans(
                                0,
                                spannableString.length,
                                ForegroundColorSpan::class.java
                            )
                        if (!colorSpans.isNullOrEmpty()) {
                            val colorSpan = colorSpans[0]
                            val start = spannableString.getSpanStart(colorSpan)
                            val end = spannableString.getSpanEnd(colorSpan)
                            spannableString.setSpan(
                                ForegroundColorSpan(Color.parseColor("#FFE84F")),
                                start,
                                end,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            baseViewHolder.setText(
                                R.id.dialog_desc,

                                spannableString
                            )
                        } else {
                            baseViewHolder.setText(R.id.dialog_desc, spannableString)
                        }
                    }

                    baseViewHolder.setOnClickListener(R.id.pro_continue_layout) {
                        setPurchaseSource("retain")
                        // The dialog is hidden before the billing flow opens over the activity.
                        DialogHelper.dismissSafely(this@ProActivitySeason2025, alertDialog)
                        BillingManager.purchase(
                            this@ProActivitySeason2025,
                            getAnnualSkuId(),
                            sku,
                            this@ProActivitySeason2025,
                            tag
                        )
                        reportContinueClick(getAnnualSkuId(), false)
                    }
                }

                override fun onDismiss(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: BaseViewHolder
                ) {
                    offerAnimatorSet?.cancel()
                    super.onDismiss(alertDialog, baseViewHolder)
                }
            })
            .show()
    }

    /**
     * The dialog is not cancelable, so back is handled here. Dismissing it skips
     * handleProLayoutClose, so the page stays open. retainPending is already false, so the next
     * back leaves the page.
     */
    private fun onRetainKey(
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dialog.dismiss()
                true
            }

            else -> {
                false
            }
        }
    }

    companion object {
        private const val ONE_TIME_SKU_ID = "calendar_otp_v01"
        private const val MONTHLY_SKU_ID = "calendar_subscription_month.v1"
    }
}
