package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.ProActivityNormal
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.OfferManager
import com.ralrazo.aurora.utils.CountryUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.CustomNestedScrollView
import com.ralrazo.aurora.view.FlipLayout
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setStrikeText
import intent.dp
import common.getViewHeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ProActivityFirstTimer(private val layoutId: Int = R.layout.activity_pro_timer,
    private val proPageName: String = "timer"
) : ProActivityNormal() {
    /**
     * 0 is month, 1 is year and 2 is one-time, matching the click listener in onCreate. The year
     * option is preselected.
     */
    private var skuType = 1
    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining time is one day minus the time since the stored start, read once when the instance
     * is built. Started 23 h ago gives 3,600,000 ms. Past a full day it goes negative, and
     * onCreate and bindViews clamp it to 0.
     */
    open var countDownMillis = DateUtils.DAY_IN_MILLIS - (System.currentTimeMillis() - SharedPrefUtils.getTimerStartTime())
    private var hourDigit1: FlipLayout? = null
    private var hourDigit2: FlipLayout? = null
    private var minDigit1: FlipLayout? = null
    private var minDigit2: FlipLayout? = null
    private var secDigit1: FlipLayout? = null
    private var secDigit2: FlipLayout? = null
    private var hourDigit1Value = 0
    private var hourDigit2Value = 0
    private var minDigit1Value = 0
    private var minDigit2Value = 0
    private var secDigit1Value = 0
    private var secDigit2Value = 0
    private var isTimerShowed = false

    private class ScrollStateListener(private val activity: ProActivityFirstTimer, private val showSet: AnimatorSet, private val hideSet: AnimatorSet)
        : CustomNestedScrollView.ScrollStateListener {
        var scrollState = CustomNestedScrollView.ScrollState.IDLE
        var canAnim = false

        override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {

        }

        /**
         * Any non-idle state hides the countdown and idle shows it again. The flag lives on the
         * activity, so this listener and the delayed fallback never start the same animation
         * twice.
         */
        override fun onScrollStateChanged(scrollState: CustomNestedScrollView.ScrollState) {
            this.scrollState = scrollState
            canAnim = true
            if (scrollState == CustomNestedScrollView.ScrollState.IDLE) {
                if (!activity.isTimerShowed) {
                    DataReportUtils.logEvent("vip_show_timer_up")
                    showSet.start()
                    activity.isTimerShowed = true
                }
            } else {
                if (activity.isTimerShowed) {
                    DataReportUtils.logEvent("vip_show_timer_down")
                    hideSet.start()
                    activity.isTimerShowed = false
                }
            }
        }

    }

    override fun onLayoutFrom(from: ProLayoutFrom) {
        // The index picks which product is bought. Any value other than 0, 1 or 2 does nothing.
        when (skuType) {
            0 ->
                startPurchase("calendar_subscription_month.v1", true)
            1 ->
                startPurchase(yearSku, false, specialSku)
            2 ->
                startPurchase(otpSku, false)
        }
    }

    override fun refreshPrices() {
        super.refreshPrices()
        priceInfo.lifetimeLabel = getString(R.string.pro_lifetime)
        proRootLayout?.rootHolder?.apply {
            // A page origin with no entry in the map hides the icon.
            setVisible(R.id.pro_continue_icon, priceInfo.buttonIconMap[proRootLayout!!.layoutFrom]?:false)
        }
        proRootLayout?.rootHolder?.apply {
            setTextValue(R.id.pro_continue_text, priceInfo.buttonTextMap[proRootLayout!!.layoutFrom])
        }
        proRootLayout?.skuLayoutMap?.values?.forEach {
            it.apply {
                // The struck-through month price is shown only for the special price or Korea.
                setVisible(R.id.pro_sku_month_price_full_thru, isSpecialPrice() || isKorea())
                setLabelText(R.id.pro_sku_one_time_save, priceInfo.firstMonthSave)
                setPriceText(R.id.pro_sku_month_price, if (!isSpecialPrice()) priceInfo.monthPrice else priceInfo.specialMonthPrice)
                // With the special price active, the regular month price becomes the struck "full"
                // price next to the special one.
                setLabelText(R.id.pro_sku_month_price_full_thru, if (!isSpecialPrice()) priceInfo.monthFullPrice else priceInfo.monthPrice)

                setPriceText(R.id.pro_sku_month_price_mo, priceInfo.monthPricePerMonth)
                setPriceText(R.id.pro_sku_month_price_week, if (!isSpecialPrice()) priceInfo.monthWeekPrice else priceInfo.specialMonthWeekPrice)

                setPriceText(R.id.pro_sku_year_price, priceInfo.yearPrice)
                setPriceText(R.id.pro_sku_year_price_mo, priceInfo.yearPricePerMonth)
                setPriceText(R.id.pro_sku_year_price_week, priceInfo.yearPricePerWeek)
                setPriceText(R.id.pro_sku_year_price_full, priceInfo.yearFullPrice)
                setPriceText(R.id.pro_sku_year_price_full_thru, priceInfo.yearFullPrice)

                setPriceText(R.id.pro_sku_onetime_price, priceInfo.onetimePrice)
                setPriceText(R.id.pro_sku_onetime_price_full, priceInfo.onetimeFullPrice)
                setPriceText(R.id.pro_sku_onetime_price_full_thru, priceInfo.onetimeFullPrice)

                setLabelText(R.id.pro_sku_year_save, priceInfo.yearSave)
                setStrikeText(R.id.pro_sku_year_price_full_thru, priceInfo.yearStrike)
                setStrikeText(R.id.pro_sku_onetime_price_full_thru, priceInfo.onetimeStrike)
                if (isSpecialPrice() || isKorea()) {
                    setStrikeText(R.id.pro_sku_month_price_full_thru, priceInfo.onetimeStrike)
                }
                setPriceText(R.id.pro_sku_onetime_name, priceInfo.onetimeName)
            }
        }
    }

    /**
     * Splits whole seconds into six digits. 86,399 s gives hours 23, minutes 59, seconds 59, i.e.
     * digits 2,3,5,9,5,9. Only digits that differ from the cached values are flipped, so an
     * unchanged digit never animates.
     */
    open fun updateCountDown(remainingSec: Long) {
        val hours = remainingSec / 3600
        val minutes = remainingSec / 60 % 60
        val sec = remainingSec % 60

        val hourDigit1 = (hours / 10).toInt()
        if (hourDigit1 != hourDigit1Value) {
            hourDigit1Value = hourDigit1
            this.hourDigit1?.flipTo(HOUR_DIGIT, 2, "HOUR", false, hourDigit1)
        }

        val hourDigit2 = (hours % 10).toInt()
        if (hourDigit2 != hourDigit2Value) {
            hourDigit2Value = hourDigit2
            this.hourDigit2?.flipTo(HOUR_DIGIT, 4, "HOUR", false, hourDigit2)
        }

        val minDigit1 = (minutes / 10).toInt()
        if (minDigit1 != minDigit1Value) {
            minDigit1Value = minDigit1
            this.minDigit1?.flipTo(MINUTE_DIGIT, 6, "MINUTE", false, minDigit1)
        }

        val minDigit2 = (minutes % 10).toInt()
        if (minDigit2 != minDigit2Value) {
            minDigit2Value = minDigit2
            this.minDigit2?.flipTo(MINUTE_DIGIT, 9, "MINUTE", false, minDigit2)
        }

        val secDigit1 = (sec / 10).toInt()
        if (secDigit1 != secDigit1Value) {
            secDigit1Value = secDigit1
            this.secDigit1?.flipTo(SECOND_DIGIT, 6, "SECOND", false, secDigit1)
        }

        val secDigit2 = (sec % 10).toInt()
        if (secDigit2 != secDigit2Value) {
            secDigit2Value = secDigit2
            this.secDigit2?.flipTo(SECOND_DIGIT, 9, "SECOND", false, secDigit2)
        }

    }

    override fun isTimerEnabled(): Boolean {
        return true
    }

    fun updateSkuViews() {
        holder ?: return
        proRootLayout?.apply {
            setLayoutType(skuType)
        }
        holder?.apply {
            // The else branch covers the year option and any other index.
            setTextRes(R.id.pro_sku_desc, when(skuType) {
                0 -> {
                    if (isSpecialPrice()) R.string.pro_sku_month_desc_br else R.string.pro_sku_month_desc
                }
                2 -> R.string.pro_sku_otp_desc
                else -> {
                    if (isKorea()) R.string.phrase_bast_value_cancel_anytime else R.string.pro_sku_year_desc
                }
            })

            when(skuType) {
                0 -> {
                    val priceValue = if (isSpecialPrice()) priceInfo.specialMonthPrice else priceInfo.monthPrice
                    setTextValue(R.id.pro_details, this@ProActivityFirstTimer.getString(R.string.pro_details_month, priceValue))
                }
                2 -> {
                    setTextRes(R.id.pro_details, R.string.pro_details_onetime)
                }
                else -> {
                    setTextRes(R.id.pro_details, R.string.pro_details)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a holder, no views, timer or listeners are set up.
        holder ?: return
        if (OfferManager.isOfferAvailable()) {
            SharedPrefUtils.setOfferShown(true)
        }
        // Must run before the timer starts, because it looks up the digit views and seeds the
        // caches that updateCountDown compares against.
        bindViews()
        if (countDownMillis > 0) {
            countDownTimer = object : CountDownTimer(countDownMillis, 1000) {
                override fun onTick(l: Long) {
                    // Integer division drops the sub-second part, so 3,599,400 ms shows as 3,599
                    // s.
                    updateCountDown(l / 1000)
                }

                override fun onFinish() {

                }
            }.apply {
                start()
            }
        } else {
            countDownMillis = 0
            updateCountDown(0)
        }
        holder?.setVisible(R.id.view_place_random2, true)
        proRootLayout?.apply {
            updateSkuViews()
            setSkuClickListener { sku, _ ->
                when(sku) {
                    "month" -> skuType = 0
                    "year" -> skuType = 1
                    "otp" -> skuType = 2
                }
                updateSkuViews()
            }

            // Every sku layout gets the same "popular" label on its month-save field.
            skuLayoutMap.values.forEach {
                it.setLabelText(R.id.pro_sku_month_save, holder?.getString(R.string.general_popular))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating views after the activity is gone.
        countDownTimer?.cancel()
    }

    open fun bindViews() {
        holder ?: return
        holder?.apply {
            setTitle(R.id.pro_normal_title, R.string.phrase_organized_easy)
            val scrollView = findView(R.id.pro_content_scroll) as CustomNestedScrollView
            val countDownTitle = findView(R.id.pro_count_down_title) as TextView
            val countDownTime = findView(R.id.pro_count_down_time) as ConstraintLayout
            val viewTitleInclude = findView(R.id.view_anim) as View
            val viewShadow = findView(R.id.view_shadow) as View
            // Posted so the title has been measured. The offset is its height plus 36 dp, which
            // moves the countdown block fully out of view.
            scrollView.post {
                val hideAnimatorSet = AnimatorSet()
                val valueAnim = 36.dp.toFloat() + countDownTitle.getViewHeight()
                val translateAnim = ObjectAnimator.ofFloat(countDownTitle, "translationY", 0f, valueAnim.toFloat())
                val translateAnim2 = ObjectAnimator.ofFloat(countDownTime, "translationY", 0f, valueAnim.toFloat())
                val translateAnim3 = ObjectAnimator.ofFloat(viewTitleInclude, "translationY", 0f, valueAnim.toFloat())
                val translateAnim4 = ObjectAnimator.ofFloat(viewShadow, "translationY", 0f, valueAnim.toFloat())
                hideAnimatorSet.playTogether(translateAnim, translateAnim2, translateAnim3, translateAnim4)
                hideAnimatorSet.duration = 100

                val showAnimatorSet = AnimatorSet()
                val showTranslateAnim1 = ObjectAnimator.ofFloat(countDownTitle, "translationY", valueAnim.toFloat(), 0f)
                val showTranslateAnim2 = ObjectAnimator.ofFloat(countDownTime, "translationY", valueAnim.toFloat(), 0f)
                val showTranslateAnim3 = ObjectAnimator.ofFloat(viewTitleInclude, "translationY", valueAnim.toFloat(), 0f)
                val showTranslateAnim4 = ObjectAnimator.ofFloat(viewShadow, "translationY", valueAnim.toFloat(), 0f)
                showAnimatorSet.playTogether(showTranslateAnim1, showTranslateAnim2, showTranslateAnim3, showTranslateAnim4)
                showAnimatorSet.duration = 200

                // The block starts hidden, and isTimerShowed is reset to match. It reappears only
                // when scrolling goes idle or after the one-second fallback below.
                hideAnimatorSet.start()

                isTimerShowed = false
                val scrollStateListener = ScrollStateListener(this@ProActivityFirstTimer, showAnimatorSet, hideAnimatorSet)
                scrollView.addScrollStateListener(scrollStateListener)

                // Bring the countdown back if the user has not scrolled within a second
                lifecycleScope.launch {
                    delay(1000)
                    // canAnim turns true on the first scroll-state change, so the fallback stays
                    // out of the way once the listener has taken over.
                    if (!scrollStateListener.canAnim && scrollStateListener.scrollState == CustomNestedScrollView.ScrollState.IDLE && !isTimerShowed) {
                        withContext(Dispatchers.Main) {
                            DataReportUtils.logEvent("vip_show_timer_up")
                            showAnimatorSet.start()
                            isTimerShowed = true
                        }
                    }
                }
            }

            setVisible(R.id.pro_continue_layout_new_user, true)
            (findView(R.id.pro_continue_layout_new_user) as LinearLayout)
                .findViewById<RelativeLayout>(R.id.pro_continue_container)
                .apply {
                setOnClickListener {
                    onLayoutFrom(ProLayoutFrom.PAGE)
                }
            }

            hourDigit1 = findView(R.id.flip_count_down_hour1) as FlipLayout?
            hourDigit2 = findView(R.id.flip_count_down_hour2) as FlipLayout?
            minDigit1 = findView(R.id.flip_count_down_min1) as FlipLayout?
            minDigit2 = findView(R.id.flip_count_down_min2) as FlipLayout?
            secDigit1 = findView(R.id.flip_count_down_sec1) as FlipLayout?
            secDigit2 = findView(R.id.flip_count_down_sec2) as FlipLayout?

            if (countDownMillis <= 0) {
                countDownMillis = 0
                return
            }

            // Seeds the digit caches from the same remaining time the timer starts with, so the
            // first tick flips only digits that actually moved. 3,725,000 ms is 1 h 2 m 5 s,
            // giving 0,1 / 0,2 / 0,5.
            hourDigit1Value = (countDownMillis / 3600 / 1000 / 10).toInt()
            hourDigit2Value = (countDownMillis / 3600 / 1000 % 10).toInt()

            minDigit1Value = (countDownMillis / 1000 / 60 % 60 / 10).toInt()
            minDigit2Value = (countDownMillis / 1000 / 60 % 60 % 10).toInt()

            secDigit1Value = (countDownMillis / 1000 % 60 / 10).toInt()
            secDigit2Value = (countDownMillis / 1000 % 60 % 10).toInt()

            hourDigit1?.setInitialValue(hourDigit1Value, 2, "Hour")
            hourDigit2?.setInitialValue(hourDigit2Value, 4, "Hour")
            minDigit1?.setInitialValue(minDigit1Value, 6, "MINUTE")
            minDigit2?.setInitialValue(minDigit2Value, 9, "MINUTE")
            secDigit1?.setInitialValue(secDigit1Value, 6, "SECOND")
            secDigit2?.setInitialValue(secDigit2Value, 9, "SECOND")
        }
    }

    override fun needsStayDialog(): Boolean {
        return false
    }

    override fun getAnnualSku(): String? {
        return "subscription-annual-v1"
    }

    override fun getOtpSku(): String? {
        return "calendar_otp_v01"
    }

    override fun getSpecialSku(): String? {
        // Korea never gets the special product, so only the regular annual product applies there.
        if (isKorea()) return null
        return super.getSpecialSku()
    }

    override fun getFirstMonthSku(): String? {
        // The special price swaps in its own first-month product. Otherwise the parent's choice
        // stands.
        if (isSpecialPrice()) return "firstmonth-specialv1"
        return super.getFirstMonthSku()
    }

    override fun getKrSubscriptionSku(): String? {
        if (isKorea()) {
            return "subscription-month-v3-kr"
        }
        return super.getKrSubscriptionSku()
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getProPageName(): String {
        return proPageName
    }

    override fun onPurchaseStart(sku: String, withFreeTrial: Boolean) {
        super.onPurchaseStart(sku, withFreeTrial)
        // The country is lowercased and becomes empty when unknown, so the event name is still
        // well-formed.
        DataReportUtils.logDetailEvent("fo_vip_detail", "detail", "24timer_vip_${CountryUtils.getCountry()?.lowercase() ?: ""}_continue_total")
        val pageSkuName = getPageSkuName(sku)
        DataReportUtils.logDetailEvent("fo_vip_detail", "detail", "24timer_vip_${CountryUtils.getCountry()?.lowercase() ?: ""}_continue_${pageSkuName}${if (isStayMode()) "_stay" else ""}")
    }

    override fun onPurchaseSuccess(skuList: List<String>) {
        super.onPurchaseSuccess(skuList)
        DataReportUtils.logDetailEvent("fo_vip_detail", "detail", "24timer_vip_${CountryUtils.getCountry()?.lowercase() ?: ""}_success_total")
        val successInfos = getPageSkuNames(skuList)
        DataReportUtils.logDetailEvent("fo_vip_detail", "detail", "24timer_vip_${CountryUtils.getCountry()?.lowercase() ?: ""}_success_${successInfos}${if (isStayMode()) "_stay" else ""}")

        if (isStayMode()) {
            DataReportUtils.logEvent("vip_success_${getProPageName()}_stay")
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        DataReportUtils.logDetailEvent("fo_vip_detail", "detail", "24timer_vip_${CountryUtils.getCountry()?.lowercase() ?: ""}_show")
    }

    companion object {
        /**
         * All three are 1. They are passed as the first argument of flipTo for each digit group.
         */
        private const val HOUR_DIGIT = 1
        private const val MINUTE_DIGIT = 1
        private const val SECOND_DIGIT = 1
    }
}
