package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.BaseProActiveActivity
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.googlebilling.InputHelper
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.utils.ThreadPoolManager
import app.dialog.DialogHelper
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.FlipLayout
import com.ralrazo.aurora.view.setStrikeThrough
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import app.adapter.PrivilegeAdapter as BenefitsAdapter
import com.ralrazo.aurora.pool.TimeUtils as DayUtils
import app.recycler.ViewHelperHolder as DialogViewHolder
import qb.ProLayoutConfig as ProViewConfig
import intent.DensityUtils as DisplayUtils
import caldav.SkinManager
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProActivityNewYear(private val layoutId: Int = R.layout.activity_pro_newyear, proPageName: String = "2025newyear") : BaseProActiveActivity() {
    private val pageName: String = proPageName

    override fun getLayoutId(): Int = layoutId

    override fun getPageName(): String = pageName
    private var retainDialog: AppCompatDialog? = null
    private var priceAnimatorSet: AnimatorSet? = null
    private var hourTensFlip: FlipLayout? = null
    private var hourOnesFlip: FlipLayout? = null
    private var minuteTensFlip: FlipLayout? = null
    private var minuteOnesFlip: FlipLayout? = null
    private var secondTensFlip: FlipLayout? = null
    private var secondOnesFlip: FlipLayout? = null
    private var dialogHourTensFlip: FlipLayout? = null
    private var dialogHourOnesFlip: FlipLayout? = null
    private var dialogMinuteTensFlip: FlipLayout? = null
    private var dialogMinuteOnesFlip: FlipLayout? = null
    private var dialogSecondTensFlip: FlipLayout? = null
    private var dialogSecondOnesFlip: FlipLayout? = null
    private var hourTens: Int = 0
    private var hourOnes: Int = 0
    private var minuteTens: Int = 0
    private var minuteOnes: Int = 0
    private var secondTens: Int = 0
    private var secondOnes: Int = 0

    private var showRetainDialog = true
    private var priceMap: MutableMap<Int, String> = mutableMapOf()

    private var endMillis = getEndMillis()
    private var inLimitedPeriod: Boolean = false
    private var remainingMillis: Long = 0L;
    private var countDownTimer: CountDownTimer? = null
    private var promoText = ""

    /**
     * Takes whole seconds and splits them into H H : M M : S S digits for both the page and the
     * dialog clocks. For example, 3725 s gives 01:02:05. Hours above 29 do not fit the tens
     * digit's range.
     */
    fun updateCountDown(remainSecondTime: Long) {
        val remainMinuteTimes = remainSecondTime / 60
        val remainHourTimes = remainMinuteTimes / 60
        val minutes = remainMinuteTimes % 60
        val seconds = remainSecondTime % 60
        val hourTen = (remainHourTimes / 10).toInt()
        if (hourTen != hourTens) {
            hourTens = hourTen
            // Each digit flips only when its value changes, so a one-second tick usually animates
            // only the seconds-ones digit. The second argument looks like that digit's highest
            // value (2, 9, 5 for tens of hours, ones, tens of minutes and seconds). Here the
            // hour-ones and tens positions use 4 and 6, which match the values passed to initFlip.
            hourTensFlip?.smoothFlip(1, 2, "HOUR", false, hourTens)
            dialogHourTensFlip?.smoothFlip(1, 2, "HOUR", false, hourTens)
        }
        val hourOne = (remainHourTimes % 10).toInt()
        if (hourOne != hourOnes) {
            hourOnes = hourOne
            hourOnesFlip?.smoothFlip(1, 4, "HOUR", false, hourOnes)
            dialogHourOnesFlip?.smoothFlip(1, 4, "HOUR", false, hourOnes)
        }
        val minTen = (minutes / 10).toInt()
        if (minTen != minuteTens) {
            minuteTens = minTen
            minuteTensFlip?.smoothFlip(1, 6, "MINUTE", false, minuteTens)
            dialogMinuteTensFlip?.smoothFlip(1, 6, "MINUTE", false, minuteTens)
        }
        val minOne = (minutes % 10).toInt()
        if (minOne != minuteOnes) {
            minuteOnes = minOne
            minuteOnesFlip?.smoothFlip(1, 9, "MINUTE", false, minuteOnes)
            dialogMinuteOnesFlip?.smoothFlip(1, 9, "MINUTE", false, minuteOnes)
        }
        val secTen = (seconds / 10).toInt()
        if (secTen != secondTens) {
            secondTens = secTen
            secondTensFlip?.smoothFlip(1, 6, "SECOND", false, secondTens)
            dialogSecondTensFlip?.smoothFlip(1, 6, "SECOND", false, secondTens)
        }
        val secOne = (seconds % 10).toInt()
        if (secOne != secondOnes) {
            secondOnes = secOne
            secondOnesFlip?.smoothFlip(1, 9, "SECOND", false, secondOnes)
            dialogSecondOnesFlip?.smoothFlip(1, 9, "SECOND", false, secondOnes)
        }
    }

    fun handlePrice() {
        try {
            val annualSkuDetails = BillingManagerApp.getSubsSkuDetail(getAnnualSkuId())
            if (annualSkuDetails != null) {
                val yearPrice = annualSkuDetails.findSubsAppSkuPriceByTagInPlan(planTag, "firstyear40offv2")
                if (yearPrice != null) {
                    val endMicros = yearPrice.priceAmountMicros
                    val monthlySkuDetails = BillingManagerApp.getSubsSkuDetail("calendar_subscription_month.v1")
                    if (monthlySkuDetails != null) {
                        val appSku = monthlySkuDetails.getSubsAppSkuPrice(getMonthBasePlanIds().first())
                        if (appSku != null) {
                            lifecycleScope.launch {
                                // The 101 prices are formatted off the main thread. The map is
                                // filled while the dialog may already be reading it, so an empty
                                // or partly filled map is possible when the animation starts.
                                withContext(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                                    //原价
                                    val yearOriPrice = appSku.priceAmountMicros * 12
                                    val diffPrice = yearOriPrice - endMicros
                                    // One percent of the gap between twelve monthly payments and
                                    // the offer price, in micros. For example, a 1,000,000 monthly
                                    // price gives 12,000,000 a year; with a 7,200,000 offer the
                                    // gap is 4,800,000 and each step is 48,000.
                                    val stepMicros = diffPrice / 100
                                    (0..100).forEach {
                                        priceMap[it] = InputHelper.formatPrice(
                                            application,
                                            appSku.priceCurrencyCode,
                                            (yearOriPrice - it * stepMicros) * 1.0 / 1000000
                                        )
                                    }
                                    // Integer division can leave a remainder, so step 100 may stop
                                    // short of the offer price. Key 101 then holds the exact offer
                                    // price, so the animation always ends on it.
                                    if (yearOriPrice - stepMicros * 100 != endMicros) {
                                        priceMap[101] = InputHelper.formatPrice(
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

    fun showRetainDialog() {
        val curDayTimes = System.currentTimeMillis()
        // The day is recorded before the dialog is built, so a second visit on the same day skips
        // it outside the limited period.
        SharedPrefUtils.setLastPromoDay(pageName, DayUtils.getDayIndex(curDayTimes))
        retainDialog = DialogHelper.builder(this).setLayout(R.layout.pro_dialog_retain_newyear)
            .setTitle(if (inLimitedPeriod) R.string.pro_new_year_retain_title else R.string.pro_mid_year_retain_title)
            .setCancelable(false).setKeyListener(::onRetainDialogKey).setListener(object : DialogHelper.DialogListener() {

                private fun onContinueClick(dialog: AppCompatDialog, path: String, view: View) {
                    setPurchaseSource("retain")
                    DialogHelper.dismissSafely(this@ProActivityNewYear, dialog)
                    startPurchase(getAnnualSkuId(), false, path)
                }

                private fun animateYearPrice(price: TextView, yearIcon: ImageView, baseViewHolder: DialogViewHolder) {
                    price.text = getSkuPriceInfo().priceYearFull
                    price.scaleX = 1.4f
                    price.scaleY = 1.4f
                    // This is the offset that places the price's centre over the icon's centre. It
                    // is read after layout, inside the post callback, because before that x, y,
                    // width and height are still zero.
                    val priceGlobalX = yearIcon.x + yearIcon.width / 2 - (price.x + price.width / 2)
                    val priceGlobalY = yearIcon.y + yearIcon.height / 2 - (price.y + price.height / 2)
                    price.translationX = priceGlobalX
                    price.translationY = priceGlobalY
                    val offsetY = DisplayUtils.dpToPx(-200f)
                    //1.位置和透明度变化
                    val translationAnim = AnimatorSet()
                    translationAnim.playTogether(
                        ObjectAnimator.ofFloat(yearIcon, "translationY", offsetY, 0f),
                        ObjectAnimator.ofFloat(price, "translationY", offsetY, priceGlobalY),
                        ObjectAnimator.ofFloat(yearIcon, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(price, "alpha", 0f, 1f)
                    )
                    translationAnim.interpolator = DecelerateInterpolator()
                    translationAnim.duration = 500
                    //2.原价文本跳数字动画
                    val changeAnim = if (priceMap.isNotEmpty()) {
                        val keys = priceMap.keys.toIntArray()
                        // The animator's values are the map keys, so each tick shows a key that is
                        // known to exist. A null lookup would leave the text blank.
                        ValueAnimator.ofInt(*keys).apply {
                            duration = 1000
                            interpolator = AccelerateDecelerateInterpolator()
                            addUpdateListener { updateYearPriceText(price,  it) }
                        }
                    } else {
                        price.text = getSkuPriceInfo().priceYear
                        null
                    }
                    //3.位置和大小变化
                    val resizeAnim = AnimatorSet()
                    resizeAnim.playTogether(
                        ObjectAnimator.ofFloat(price, "translationX", priceGlobalX, 0f),
                        ObjectAnimator.ofFloat(price, "translationY", priceGlobalY, 0f),
                        ObjectAnimator.ofFloat(price, "scaleX", 1.4f, 1f),
                        ObjectAnimator.ofFloat(price, "scaleY", 1.4f, 1f)
                    )
                    resizeAnim.interpolator = DecelerateInterpolator()
                    resizeAnim.duration = 320
                    //4.按钮动画
                    val btnAnim = AnimatorSet()
                    val btnPriceUnit = baseViewHolder.findView(R.id.tv_year_price_unit)
                    val btnSave = baseViewHolder.findView(R.id.tv_full_price)
                    btnAnim.playTogether(
                        ObjectAnimator.ofFloat(btnPriceUnit, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(btnSave, "alpha", 0f, 1f)
                    )
                    btnAnim.interpolator = DecelerateInterpolator()
                    btnAnim.duration = 320
                    //全部动画
                    priceAnimatorSet = AnimatorSet()
                    // The steps run one after another: drop in, count down, shrink back to the
                    // layout position, then fade in the button texts. The count-down step is
                    // present only when prices were prepared.
                    if (changeAnim == null) {
                        priceAnimatorSet?.playSequentially(translationAnim, resizeAnim, btnAnim)
                    }else {
                        priceAnimatorSet?.playSequentially(translationAnim, changeAnim, resizeAnim, btnAnim)
                    }
                    priceAnimatorSet?.start()
                }

                private fun updateYearPriceText(price: TextView, animation: ValueAnimator) {
                    price.text = priceMap[animation.animatedValue as Int]
                }

                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: DialogViewHolder) {
                    super.onCreated(alertDialog, baseViewHolder)
                    baseViewHolder.setVisible(R.id.pro_continue_icon, true)
                    baseViewHolder.setTextColor(R.id.pro_continue_text, getColor(R.color.color_pro_year_bg))
                    baseViewHolder.setImageTint(R.id.pro_continue_icon, getColor(R.color.color_pro_year_bg))
                    baseViewHolder.setBackground(R.id.pro_continue_container, SkinHelper.getDrawable(baseViewHolder.getContext(), "ripple/shape_rect_orientation:t2b_gradient:#FFDF95:#FFAD25_corners:30"))
                    baseViewHolder.setText(R.id.pro_continue_text, if (inLimitedPeriod) getString(R.string.general_get_now) else getString(R.string.save_percent, 67))
                    // The purchase path depends on the period. During the limited period it is the
                    // fixed offer tag shown in the dialog; otherwise it is the regular promo tag.
                    val path = if (inLimitedPeriod) {
                        baseViewHolder.setVisible(R.id.group_count_down, true)
                        baseViewHolder.setVisible(R.id.dialog_desc, false)
                        baseViewHolder.setText(R.id.tv_conversion_week_price,
                            getString(
                                R.string.phrase_conversion_week_price,
                                getSkuPriceInfo().priceYearInWeek
                            ))
                        // The dialog clock is bound only while time remains, and it starts from
                        // the current digit fields so it matches the page clock.
                        if (remainingMillis > 0) {
                            dialogHourTensFlip = baseViewHolder.findView(R.id.flip_count_down_hour1) as FlipLayout
                            dialogHourOnesFlip = baseViewHolder.findView(R.id.flip_count_down_hour2) as FlipLayout
                            dialogMinuteTensFlip = baseViewHolder.findView(R.id.flip_count_down_min1) as FlipLayout
                            dialogMinuteOnesFlip = baseViewHolder.findView(R.id.flip_count_down_min2) as FlipLayout
                            dialogSecondTensFlip = baseViewHolder.findView(R.id.flip_count_down_sec1) as FlipLayout
                            dialogSecondOnesFlip = baseViewHolder.findView(R.id.flip_count_down_sec2) as FlipLayout
                            dialogHourTensFlip?.initFlip(hourTens, 2, "Hour")
                            dialogHourOnesFlip?.initFlip(hourOnes, 4, "Hour")
                            dialogMinuteTensFlip?.initFlip(minuteTens, 6, "MINUTE")
                            dialogMinuteOnesFlip?.initFlip(minuteOnes, 9, "MINUTE")
                            dialogSecondTensFlip?.initFlip(secondTens, 6, "SECOND")
                            dialogSecondOnesFlip?.initFlip(secondOnes, 9, "SECOND")
                        }
                        baseViewHolder.setStrikeThrough(R.id.tv_full_price, true)
                        baseViewHolder.setText(R.id.tv_full_price, getSkuPriceInfo().priceYearFull)
                        val price = baseViewHolder.findView(R.id.tv_year_price) as TextView
                        val yearIcon = baseViewHolder.findView(R.id.iv_offer_bg) as ImageView
                        // The animation is posted so it measures the icon and price after the
                        // dialog has been laid out.
                        yearIcon.post {
                            animateYearPrice(price, yearIcon, baseViewHolder)
                        }
                        "firstyear40offv2"
                    }else {
                        baseViewHolder.setVisible(R.id.group_count_down, false)
                        baseViewHolder.setVisible(R.id.dialog_desc, true)
                        val path = getPromoTag()
                        val text =
                            SpannableStringBuilder(baseViewHolder.getContext().getText(R.string.pro_retain_desc))
                        val spans =
                            text.getSpans(0, text.length, ForegroundColorSpan::class.java)
                        // The first colored span in the description string is recolored. The
                        // string is shown as it is when it has no such span.
                        if (spans != null && spans.isNotEmpty()) {
                            val span = spans[0]
                            val start = text.getSpanStart(span)
                            val end = text.getSpanEnd(span)
                            text.setSpan(
                                ForegroundColorSpan(Color.parseColor("#FFC665")),
                                start,
                                end,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            baseViewHolder.setText(R.id.dialog_desc, text)
                        } else {
                            baseViewHolder.setText(R.id.dialog_desc, text)
                        }
                        path
                    }
                    baseViewHolder.setOnClickListener(R.id.pro_continue_layout) {
                        onContinueClick(alertDialog, path, it)
                    }
                }

                override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: DialogViewHolder) {
                    // The sequence is stored on the activity so the dialog can stop it here before
                    // the base class tears down its views.
                    priceAnimatorSet?.cancel()
                    super.onDismiss(alertDialog, baseViewHolder)
                }

                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: DialogViewHolder,
                    which: Int
                ) {
                    if (which == 2) {
                        onCloseClick(ProLayoutFrom.RETAINIALOG)
                    }
                }
            }).show()
    }

    init {
        val curDayTimes = System.currentTimeMillis()
        val startTimes = getStartMillis()
        // The limited period holds only when a start time exists and now lies inside [start, end],
        // both ends included. remainingMillis can be negative outside that window.
        if (startTimes != null && startTimes <= curDayTimes && curDayTimes <= endMillis) {
            inLimitedPeriod = true
        }else {
            inLimitedPeriod = false
        }
        remainingMillis = endMillis - curDayTimes
        val lastPromoDay = SharedPrefUtils.getLastPromoDay(pageName)
        // The retain dialog is offered once per day index outside the limited period. During the
        // period it is offered on every visit.
        if (lastPromoDay != DayUtils.getDayIndex(curDayTimes) || inLimitedPeriod) {
            showRetainDialog = true
        }else {
            showRetainDialog = false
        }
        if (inLimitedPeriod) {
            // The timer ticks once per second from the remaining time. It is only created during
            // the limited period, so countDownTimer stays null otherwise.
            countDownTimer = object : CountDownTimer(remainingMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks are ignored until startCountDown has bound the page flips. Ticks do
                    // not depend on whether the dialog clock is bound.
                    if (hourTensFlip != null) {
                        updateCountDown(millisUntilFinished / 1000)
                    }
                }

                override fun onFinish() {
                }

            }
        }
    }

    fun startCountDown() {
        viewHolder?.run {
            setTextRes(R.id.pro_normal_title, R.string.mine_upgrade_pro)
            hourTensFlip = findView(R.id.flip_count_down_hour1) as FlipLayout
            hourOnesFlip = findView(R.id.flip_count_down_hour2) as FlipLayout
            minuteTensFlip = findView(R.id.flip_count_down_min1) as FlipLayout
            minuteOnesFlip = findView(R.id.flip_count_down_min2) as FlipLayout
            secondTensFlip = findView(R.id.flip_count_down_sec1) as FlipLayout
            secondOnesFlip = findView(R.id.flip_count_down_sec2) as FlipLayout
            if (remainingMillis > 0) {
                // The digits are seeded from the remaining time before the timer starts. Otherwise
                // the first tick would see each field change from 0 and flip every digit at once.
                hourTens = ((remainingMillis / 3600 / 1000) / 10).toInt()
                hourOnes = (((remainingMillis / 3600 / 1000) % 10).toInt())
                minuteTens = (((remainingMillis / 1000 / 60) % 60 / 10).toInt())
                minuteOnes = (((remainingMillis / 1000 / 60) % 60 % 10).toInt())
                secondTens = ((remainingMillis / 1000 % 60 / 10).toInt())
                secondOnes = ((remainingMillis / 1000 % 60 % 10).toInt())
                hourTensFlip?.initFlip(hourTens, 2, "Hour")
                hourOnesFlip?.initFlip(hourOnes, 4, "Hour")
                minuteTensFlip?.initFlip(minuteTens, 6, "MINUTE")
                minuteOnesFlip?.initFlip(minuteOnes, 9, "MINUTE")
                secondTensFlip?.initFlip(secondTens, 6, "SECOND")
                secondOnesFlip?.initFlip(secondOnes, 9, "SECOND")
                countDownTimer?.start()
                handlePrice()
            } else {
                // The offer window has already ended, so the flips show 00:00:00. Neither the
                // timer nor the price preparation starts.
                updateCountDown(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getProRootLayout()?.setupProData(ProViewConfig.getFeatures(true), ProViewConfig.getComments())
        viewHolder?.run {
            setVisible(R.id.pro_count_down_time, inLimitedPeriod)
            if (inLimitedPeriod) {
                setVisible(R.id.pro_limited_intro, false)
                startCountDown()
            }
            setSkinBackground(R.id.pro_continue_container, "ripple/shape_rect_orientation:t2b_gradient:#FFDF95:#FFAD25_corners:30")
            setSkinBackground(R.id.user_feedback_comment1, "shape_rect_solid:white-10_corners:12")
            val scaleType = if (DisplayUtils.isRtl(findView(R.id.iv_content1_left))) {
                -1f
            } else 1f
            setScaleXAt(R.id.iv_content1_left, scaleType)
            setScaleXAt(R.id.iv_content2_left, scaleType)
            setScaleXAt(R.id.iv_content1_right, scaleType)
            setScaleXAt(R.id.iv_content2_right, scaleType)
            setTextColor(R.id.pro_continue_text, getColor(R.color.color_pro_year_bg))
            setVisible(R.id.pro_continue_icon, true)
            setImageTint(R.id.pro_continue_icon, Color.parseColor("#8E2311"))
            val adapter = BenefitsAdapter(this@ProActivityNewYear, R.layout.adapter_newyear_benefits)
            (findView(R.id.rv_benefits) as RecyclerView).adapter = adapter
            adapter.setItems(ProViewConfig.getBenefits())
        }
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    fun getAnnualSkuId() = "calendar_subscription_annual.v2"

    override fun getYearProductId(): String = getAnnualSkuId()

    override fun updatePriceViews() {
        super.updatePriceViews()
        applyProData()
        bindPriceViews()
    }

    private fun bindPriceViews() {
        viewHolder?.run {
            setTextOrGoneAt(R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearFull)
            setTextOrGoneAt(R.id.pro_sku_year_price_mo,  getSkuPriceInfo().priceYearInMo)
            setText(R.id.pro_details, getString(R.string.pro_details_easter_active, getSkuPriceInfo().priceYear30ffFirstV2, promoText))
        }
    }

    private fun applyProData() {
        getSkuPriceInfo().apply {
            // The promo offer's first-year price, as billing returned it, and that price by month.
            getSkuByType("year")?.findSubsAppSkuPriceByTagInPlan(getYearBasePlanId(), getPromoTag())?.let {
                priceYear30ffFirstV2 = it.price
                priceYear30ffV2FirstInMo = InputHelper.formatPrice(application, it.priceCurrencyCode, it.priceAmountMicros / 12.0 / 1000000)
            }
            saveYearByMonth = getString(R.string.pro_best_value)
            promoText = priceYearFull
            priceYear = priceYear30ffFirstV2
            priceYearInMo = priceYear30ffV2FirstInMo
            // The saving label is fixed at 67 percent, not computed from the prices. The retain
            // dialog uses the same number.
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
            continueIconShow[ProLayoutFrom.PAGE] = true
            continueIconShow[ProLayoutFrom.SKUDIALOG] = true
            continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        }
    }

    override fun getSkinEntry() = SkinManager.getInstance().getCurrentSkinEntry()

    override fun purchaseMonthly(period: Int) {
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun purchaseOneTime(period: Int) {
        startPurchase(getOtpSkuId(), true)
    }

    override fun purchaseAnnual(period: Int) {
        startPurchase(getAnnualSkuId(), true, getPromoTag())
    }

    val planTag: String
        get() = "subscription-annual-v2"

    override fun getYearBasePlanId(): String = planTag

    fun getPromoTag() = "firstyear30offv2"

    override fun getYearOfferId(): String = getPromoTag()

    fun getOtpSkuId() = "calendar_otp_v01"

    override fun getOtpProductId(): String = getOtpSkuId()

    override fun onContinueClick(proLayoutFrom: ProLayoutFrom) {
        // A click on the page counts as "direct", and any other source counts as "retain".
        val path = if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain"
        setPurchaseSource(path)
        startPurchase(getAnnualSkuId(), false, getPromoTag())
    }

    override fun onCloseClick(proLayoutFrom: ProLayoutFrom) {
        // Leaving through the page's continue layout shows the retain dialog once per activity
        // instance, if it is allowed for today.
        if (proLayoutFrom == ProLayoutFrom.PAGE && showRetainDialog) {
            showRetainDialog = false
            showRetainDialog()
        }else if (proLayoutFrom == ProLayoutFrom.RETAINIALOG) {
            // The dialog's dismiss button backs out of the page. Posting the call lets the dialog
            // finish its own click handling first.
            var rootView = viewHolder?.itemView
            rootView?.let {
                it.post {
                    super.onBackPressed()
                }
            } ?: {
                if (isTaskRoot) {
                    openActivity(MainActivity::class.java)
                    super.onBackPressed()
                }else {
                    super.onBackPressed()
                }
            }
        } else if (proLayoutFrom != ProLayoutFrom.SKUDIALOG) {
            super.onCloseClick(proLayoutFrom)
        }
    }

    override fun onBackPressed() {
        // The first back press shows the retain dialog instead of leaving. Later presses, or any
        // press while the dialog is showing, leave the page.
        if (retainDialog?.isShowing != true && showRetainDialog) {
            showRetainDialog = false
            showRetainDialog()
        }else {
            // When this page is the only one in the task, the main screen is opened first so
            // backing out does not close the app.
            if (isTaskRoot) {
                openActivity(MainActivity::class.java)
                super.onBackPressed()
            }else {
                super.onBackPressed()
            }
        }
    }

    private fun onRetainDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        // The dialog cannot be cancelled, so back is handled here. It dismisses only the dialog
        // and returns true so the press does not reach the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
            return true
        }
        return false
    }

}
