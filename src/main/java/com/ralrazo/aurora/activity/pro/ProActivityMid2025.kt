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
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.manager.OfferManager
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.FlipLayout
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.setStrikeThrough

import app.adapter.PrivilegeAdapter as BenefitsAdapter2
import qb.ProLayoutConfig as BenefitsData
import com.ralrazo.aurora.pool.TimeUtils
import app.dialog.DialogHelper
import intent.DensityUtils as DimenUtils
import app.recycler.ViewHelperHolder as BaseViewHolder
import caldav.SkinManager

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProActivityMid2025(
    private val layoutRes: Int = R.layout.activity_pro_mid2025,
    private val proPageName: String = "2025midyear"
) : BaseProActiveActivity() {

    private var priceAnimatorSet: AnimatorSet? = null
    private var flipHour1: FlipLayout? = null
    private var flipHour2: FlipLayout? = null
    private var flipMinute1: FlipLayout? = null
    private var flipMinute2: FlipLayout? = null
    private var flipSecond1: FlipLayout? = null
    private var flipSecond2: FlipLayout? = null

    private var retainFlipHour1: FlipLayout? = null
    private var retainFlipHour2: FlipLayout? = null
    private var retainFlipMinute1: FlipLayout? = null
    private var retainFlipMinute2: FlipLayout? = null
    private var retainFlipSecond1: FlipLayout? = null
    private var retainFlipSecond2: FlipLayout? = null

    private var hourTens: Int = 0
    private var hourOnes: Int = 0
    private var minuteTens: Int = 0
    private var minuteOnes: Int = 0
    private var secondTens: Int = 0
    private var secondOnes: Int = 0

    private var shouldShowRetainDialog = true
    private var retainDialog: AppCompatDialog? = null
    private val priceByIndex = mutableMapOf<Int, String>()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so endMillis must
     * stay above the init block that reads it.
     */
    private val endMillis: Long = getEndMillis()
    private var inCountDown: Boolean
    private var remainingMillis: Long

    private var countDownTimer: CountDownTimer? = null


    init {
        val currentMillis = System.currentTimeMillis()
        val startMillis = getStartMillis()
        // The countdown runs only when a start time exists and now lies within [start, end].
        // Without a start time there is no timer, and the countdown view stays hidden.
        inCountDown = startMillis != null && startMillis <= currentMillis && currentMillis <= endMillis
        remainingMillis = endMillis - currentMillis
        val lastDay = SharedPrefUtils.getLastPromoDay(getProPageName())
        // The retain dialog is offered once per day, based on the day stored by showRetainDialog.
        // While the countdown is active it is offered on every visit.
        shouldShowRetainDialog = lastDay != TimeUtils.getDayIndex(currentMillis) || inCountDown
        if (inCountDown) {
            countDownTimer = object : CountDownTimer(remainingMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The timer is created here but started only in startCountDown. This check
                    // skips ticks before the page flip views have been looked up.
                    if (flipHour1 != null) {
                        updateCountDown(millisUntilFinished / 1000)
                    }
                }

                override fun onFinish() {
                }
            }
        }
    }

    private var discountText = ""

    override fun getSkinEntry(): SkinEntry {
        return SkinManager.getInstance().getCurrentSkinEntry()
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getProPageName(): String {
        return proPageName
    }

    fun getOneTimeSku(): String {
        return "calendar_otp_v02"
    }

    override fun getOtpProductId(): String = getOneTimeSku()

    fun getAnnualSku(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getYearProductId(): String = getAnnualSku()

    fun getAnnualV3Sku(): String {
        return "subscription-annual-v3"
    }

    override fun getYearBasePlanId(): String = getAnnualV3Sku()

    fun getPromoTag(): String {
        return "year30offv1"
    }

    override fun getYearOfferId(): String = getPromoTag()


    override fun purchaseOneTime(index: Int) {
        startPurchase(getOneTimeSku(), true)
    }

    override fun purchaseMonthly(index: Int) {
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun purchaseAnnual(index: Int) {
        startPurchase(getAnnualSku(), true, getPromoTag())
    }


    private fun setupSaleText() {
        // The page's offer gives the sale year price and the discount text.
        applyPageOffer(getProPageName())
        getSkuPriceInfo().apply {
            saveYearByMonth = getString(R.string.phrase_on_sale)
            discountText = getSkuPriceInfo().saveYearByFullYear
            continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)

            continueIconShow[ProLayoutFrom.PAGE] = true
            continueIconShow[ProLayoutFrom.SKUDIALOG] = true
            continueIconShow[ProLayoutFrom.RETAINIALOG] = true
        }
    }

    override fun updatePriceViews() {
        super.updatePriceViews()
        setupSaleText()
        viewHolder?.apply {
            setPriceText(R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearFull)
            setText(
                R.id.pro_details, getString(
                    R.string.pro_details_easter_active_discount,
                    getSkuPriceInfo().priceYear, discountText
                )
            )
        }
    }

    override fun onPurchaseClick(from: ProLayoutFrom) {
        // The incoming value is mapped to a source label for purchase tracking. Only PAGE counts
        // as "direct".
        val from = if (from == ProLayoutFrom.PAGE) "direct" else "retain"
        setPurchaseSource(from)
        startPurchase(getAnnualSku(), false, getPromoTag())
    }

    override fun onCloseClick(from: ProLayoutFrom) {
        // The first close action on the page is turned into the retain dialog. Actions coming from
        // the SKU dialog are ignored here.
        if (from == ProLayoutFrom.PAGE && shouldShowRetainDialog) {
            shouldShowRetainDialog = false
            showRetainDialog()
        } else if (from == ProLayoutFrom.RETAINIALOG) {
            // Posting delays the close until the dialog dismissal has been handled. Calling super
            // bypasses this class's retain check in onBackPressed.
            viewHolder?.itemView?.post {
                // 关闭挽留弹窗后，再关闭Pro页
                super.onBackPressed()
            } ?: { finishOrReturnHome() }
        } else if (from != ProLayoutFrom.SKUDIALOG) {
            super.onCloseClick(from)
        }
    }

    /**
     * When this page is the task root, the main screen is opened first, so closing it does not
     * leave the app. super is used so the retain dialog is not offered again.
     */
    private fun finishOrReturnHome() {
        if (isTaskRoot) {
            openActivity(MainActivity::class.java)
        }
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getProRootLayout()?.also {
            it.setupProData(BenefitsData.getFeatures(true), BenefitsData.getComments())
        }

        viewHolder?.apply {
            setVisible(R.id.pro_count_down_time, inCountDown)
            if (inCountDown) {
                startCountDown()
            }
            setSkinBackground(R.id.pro_continue_container, "ripple/shape_rect_orientation:t2b_gradient:#FFA54B:#FF664B_corners:30")
            // In right-to-left layouts the side images are mirrored horizontally. The RTL check is
            // made on a single view and applied to all four.
            val scaleX = if (DimenUtils.isRtl(findView(R.id.iv_content1_left))) -1f else 1f
            setScaleXAt(R.id.iv_content1_left, scaleX)
            setScaleXAt(R.id.iv_content2_left, scaleX)
            setScaleXAt(R.id.iv_content1_right, scaleX)
            setScaleXAt(R.id.iv_content2_right, scaleX)
            setVisible(R.id.pro_continue_icon, true)
            val adapter = BenefitsAdapter2(this@ProActivityMid2025, R.layout.adapter_mid2025_benefits)
            (findView(R.id.rv_benefits) as RecyclerView).apply {
                this.adapter = adapter
            }
            adapter.setItems(BenefitsData.getBenefits())
        }

        // The page offer marks promo slot 1 as shown. Slot 2 is marked only when there is no page
        // offer and a subscription offer exists.
        OfferManager.getOffer(getProPageName())?.also {
            it.getPageOffer()?.also {
                if (!SharedPrefUtils.isPromoDialogShown(getProPageName(), 1)) {
                    SharedPrefUtils.setPromoDialogShown(getProPageName(), 1, true)
                }
            } ?: it.getSubsOffer()?.also {
                if (!SharedPrefUtils.isPromoDialogShown(getProPageName(), 2)) {
                    SharedPrefUtils.setPromoDialogShown(getProPageName(), 2, true)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Closing the page while the retain dialog is not showing offers the dialog once; the flag
        // is cleared first so a second back press leaves. When the dialog is showing, this goes
        // straight to closing the page.
        if (retainDialog == null || retainDialog?.isShowing != true) {
            if (shouldShowRetainDialog) {
                shouldShowRetainDialog = false
                showRetainDialog()
                return
            }
        }
        finishOrReturnHome()
    }


    // 倒数计时相关
    private fun startCountDown() {
        viewHolder?.apply {
            setTextRes(R.id.pro_normal_title, R.string.mine_upgrade_pro)
            flipHour1 = findView(R.id.flip_count_down_hour1) as FlipLayout?
            flipHour2 = findView(R.id.flip_count_down_hour2) as FlipLayout?
            flipMinute1 = findView(R.id.flip_count_down_min1) as FlipLayout?
            flipMinute2 = findView(R.id.flip_count_down_min2) as FlipLayout?
            flipSecond1 = findView(R.id.flip_count_down_sec1) as FlipLayout?
            flipSecond2 = findView(R.id.flip_count_down_sec2) as FlipLayout?
            if (remainingMillis > 0) {
                // Hours are not wrapped into days. Example: 93_784_000 ms is 93_784 s, giving 26 h
                // (digits 2, 6), 1_563 min (1_563 % 60 = 3, digits 0, 3) and 4 s (digits 0, 4).
                val hours = remainingMillis / 3600 / 1000
                hourTens = (hours / 10).toInt()
                hourOnes = (hours % 10).toInt()
                val minutes = remainingMillis / 1000 / 60
                minuteTens = (minutes % 60 / 10).toInt()
                minuteOnes = (minutes % 60 % 10).toInt()
                val seconds = remainingMillis / 1000
                secondTens = (seconds % 60 / 10).toInt()
                secondOnes = (seconds % 60 % 10).toInt()

                flipHour1?.setInitialValue(hourTens, 2, "Hour")
                flipHour2?.setInitialValue(hourOnes, 4, "Hour")
                flipMinute1?.setInitialValue(minuteTens, 6, "MINUTE")
                flipMinute2?.setInitialValue(minuteOnes, 9, "MINUTE")
                flipSecond1?.setInitialValue(secondTens, 6, "SECOND")
                flipSecond2?.setInitialValue(secondOnes, 9, "SECOND")
                // The digit fields must be seeded before the timer starts, because updateCountDown
                // flips only the digits that differ from them.
                countDownTimer?.start()
                loadSubscriptionPrice()
            } else {
                // At zero remaining time, the digits are driven to 00:00:00 through the normal
                // flip path instead of being seeded.
                updateCountDown(0)
            }

        }
    }

    private fun loadSubscriptionPrice() {
        try {
            // The year price comes from a plan and tag on the annual product's details, and the
            // month price from the monthly SKU. If any of these is null, priceByIndex stays empty.
            val skuDetails = BillingManagerApp.getSubsSkuDetail(getAnnualSku())
            skuDetails?.apply {
                val yearPrice = findSubsAppSkuPriceByTagInPlan(
                    "subscription-annual-v2", "firstyear40offv2"
                )?.priceAmountMicros
                if (yearPrice != null) {
                    val monthSkuDetails = BillingManagerApp.getSubsSkuDetail("calendar_subscription_month.v1")
                    monthSkuDetails?.getSubsAppSkuPrice(getMonthBasePlanIds().first())?.apply {
                        val months = 12
                        this@ProActivityMid2025.lifecycleScope.launch {
                            withContext(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                                // Step spreads the gap between twelve monthly payments and the
                                // year price over 100 frames. Example: month 4_990_000 micros
                                // gives 59_880_000; year 29_989_950 leaves a gap of 29_890_050, so
                                // countStep is 298_900 and index 100 lands at 29_990_000.
                                val countStep = ((priceAmountMicros * months - yearPrice) / 100)
                                for (i in 0..100) {
                                    priceByIndex[i] = InputHelper.formatPrice(
                                        application, priceCurrencyCode,(priceAmountMicros * months - countStep * i) * 1.0 / 1000000
                                    )
                                }

                                // Integer division drops the remainder of the gap (50 micros in
                                // the example above), so key 101 holds the exact year price only
                                // when index 100 misses it.
                                if (priceAmountMicros * months - countStep * 100 != yearPrice) {
                                    // 整除有余数时，补上最终价格
                                    priceByIndex[101] = InputHelper.formatPrice(
                                        application, priceCurrencyCode,(yearPrice) * 1.0 / 1000000
                                    )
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
        var hasRetainOffer = false
        // The offer lookup uses the fixed key "2025midyear" whatever proPageName the constructor
        // was given.
        OfferManager.getOffer("2025midyear")?.apply {
            hasRetainOffer = getSubsOffer() != null
        }
        val currentTime = System.currentTimeMillis()
        // Storing today's day index makes the init block skip the dialog on a later visit the same
        // day, unless the countdown is active.
        SharedPrefUtils.setLastPromoDay(getProPageName(), TimeUtils.getDayIndex(currentTime))
        retainDialog = DialogHelper.builder(this)
            .setLayout(R.layout.pro_dialog_retain_mid2025)
            .setTitle(if (hasRetainOffer) R.string.pro_season2025_retain_title else R.string.pro_mid_year_retain_title)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setKeyListener { dialog, keyCode, event -> onRetainKey(dialog, keyCode, event) }
            .setListener(object : DialogHelper.DialogListener() {

                override fun onCreated(alertDialog: AppCompatDialog, holder: BaseViewHolder) {
                    super.onCreated(alertDialog, holder)
                    val iconRes = if (hasRetainOffer) R.drawable.bg_mid_retain_second else R.drawable.bg_mid_retain_first
                    holder.setBackgroundResource(R.id.dialog_content, iconRes)
                    holder.setVisible(R.id.pro_continue_icon, true)
                    holder.setTextColor(R.id.pro_continue_text, Color.WHITE)
                    holder.setImageTintColor(R.id.pro_continue_icon, Color.WHITE)
                    holder.setBackgroundDrawable(
                        R.id.pro_continue_container, SkinHelper.createDrawable(
                            holder.getContext(),
                            "ripple/shape_rect_orientation:t2b_gradient:#FFA44B:#FF664B_corners:30"
                        )
                    )
                    holder.setText(
                        R.id.pro_continue_text, if (hasRetainOffer) getString(R.string.general_get_now)
                        else getString(R.string.save_percent, 67)
                    )

                    // With a subscription retain offer, the dialog shows the countdown and
                    // animated price and buys with the "firstyear40offv2" tag. Otherwise it shows
                    // the description text and buys with getPromoTag().
                    val tag = if (hasRetainOffer) {
                        holder.setVisible(R.id.group_count_down, true)
                        holder.setVisible(R.id.dialog_desc, false)
                        holder.setText(R.id.tv_conversion_week_price, getString(R.string.phrase_conversion_week_price, getSkuPriceInfo().priceYearInWeek))
                        // The retain countdown copies the page's current digit fields, so it opens
                        // in step with the page. From then on, the same updateCountDown calls keep
                        // it in step.
                        if (remainingMillis > 0) {
                            retainFlipHour1 = holder.findView(R.id.flip_count_down_hour1) as FlipLayout?
                            retainFlipHour2 = holder.findView(R.id.flip_count_down_hour2) as FlipLayout?
                            retainFlipMinute1 = holder.findView(R.id.flip_count_down_min1) as FlipLayout?
                            retainFlipMinute2 = holder.findView(R.id.flip_count_down_min2) as FlipLayout?
                            retainFlipSecond1 = holder.findView(R.id.flip_count_down_sec1) as FlipLayout?
                            retainFlipSecond2 = holder.findView(R.id.flip_count_down_sec2) as FlipLayout?
                            retainFlipHour1?.setInitialValue(hourTens, 2, "Hour")
                            retainFlipHour2?.setInitialValue(hourOnes, 4, "Hour")
                            retainFlipMinute1?.setInitialValue(minuteTens, 6, "MINUTE")
                            retainFlipMinute2?.setInitialValue(minuteOnes, 9, "MINUTE")
                            retainFlipSecond1?.setInitialValue(secondTens, 6, "SECOND")
                            retainFlipSecond2?.setInitialValue(secondOnes, 9, "SECOND")
                        }

                        holder.setStrikeThrough(R.id.tv_full_price, true)
                        holder.setText(R.id.tv_full_price, getSkuPriceInfo().priceYearFull)
                        val yearPriceText = holder.findView(R.id.tv_year_price) as TextView
                        val yearAnimationView = holder.findView(R.id.iv_offer_bg) as ImageView
                        yearAnimationView.post {
                            playEntranceAnimation(yearPriceText, yearAnimationView, holder)
                        }
                        "firstyear40offv2"
                    } else {
                        holder.setVisible(R.id.group_count_down, false)
                        holder.setVisible(R.id.dialog_desc, true)
                        val builder = SpannableStringBuilder(holder.getContext().getText(R.string.pro_retain_desc))
                        // Only the first coloured span of the string resource is recoloured. If
                        // the resource has none, the text is set unchanged.
                        builder.getSpans(0, builder.length, ForegroundColorSpan::class.java)?.firstOrNull()?.also {
                            val start = builder.getSpanStart(it)
                            val end = builder.getSpanEnd(it)
                            builder.setSpan(
                                ForegroundColorSpan(Color.parseColor("#F67C5C")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            holder.setText(R.id.dialog_desc, builder)
                        } ?: holder.setText(R.id.dialog_desc, builder)
                        getPromoTag()
                    }

                    val sku = if (hasRetainOffer) "subscription-annual-v2" else getAnnualV3Sku()
                    holder.setOnClickListener(R.id.pro_continue_layout) {
                        setPurchaseSource("retain")
                        DialogHelper.dismissSafely(this@ProActivityMid2025, alertDialog)
                        // The product is always the annual SKU. The plan argument and the tag both
                        // follow hasRetainOffer.
                        BillingManager.purchase(
                            this@ProActivityMid2025, getAnnualSku(), sku, this@ProActivityMid2025, tag
                        )
                        reportContinueClick(getAnnualSku(), false)
                    }
                }

                override fun onDismiss(alertDialog: AppCompatDialog, holder: BaseViewHolder) {
                    priceAnimatorSet?.cancel()
                    super.onDismiss(alertDialog, holder)
                }

                override fun onButtonClick(alertDialog: AppCompatDialog, holder: BaseViewHolder, which: Int) {
                    if (which == 2) {
                        // 关闭窗口
                        onCloseClick(ProLayoutFrom.RETAINIALOG)
                    }
                }

                private fun playEntranceAnimation(priceTextView: TextView, yearAnimationView: ImageView, holder: BaseViewHolder) {
                    priceTextView.text = getSkuPriceInfo().priceYearFull
                    priceTextView.scaleX = 1.4f
                    priceTextView.scaleY = 1.4f
                    // These offsets put the price text's centre on the background image's centre.
                    // They are read in a posted block so both views already have their positions
                    // and sizes.
                    val startTx = yearAnimationView.x + yearAnimationView.width / 2 - (priceTextView.x + priceTextView.width / 2)
                    val startTy = yearAnimationView.y + yearAnimationView.height / 2 - (priceTextView.y + priceTextView.height / 2)
                    priceTextView.translationX = startTx
                    priceTextView.translationY = startTy

                    // The image and the price drop in from 200 dp above. The price drops to the
                    // image centre; its real place is reached later by the translate step.
                    val offY = DimenUtils.dpToPx(-200f)
                    val bgAndTextAnimator = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(yearAnimationView, "translationY", offY, 0f),
                            ObjectAnimator.ofFloat(priceTextView, "translationY", offY, startTy),
                            ObjectAnimator.ofFloat(yearAnimationView, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(priceTextView, "alpha", 0f, 1f),
                        )
                        interpolator = DecelerateInterpolator()
                        duration = 500
                    }
                    // The map stays empty when either price lookup fails or the background work
                    // has not finished yet. The count step is then dropped and the offer price is
                    // shown at once.
                    val countAnimator = if (priceByIndex.isNotEmpty()) {
                        // mutableMapOf keeps insertion order, so the keys run 0..100 and then 101
                        // if present, and the price text counts down from the twelve-month total
                        // to the year price.
                        ValueAnimator.ofInt(
                            *priceByIndex.keys.toIntArray()
                        ).apply {
                            duration = 1000
                            interpolator = AccelerateDecelerateInterpolator()
                            addUpdateListener {
                                updateAnimatedPrice(priceTextView, it)
                            }
                        }
                    } else {
                        priceTextView.text = getSkuPriceInfo().priceYear
                        null
                    }

                    val priceSettleAnimator = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(priceTextView, "translationX", startTx, 0f),
                            ObjectAnimator.ofFloat(priceTextView, "translationY", startTy, 0f),
                            ObjectAnimator.ofFloat(priceTextView, "scaleX", 1.4f, 1f),
                            ObjectAnimator.ofFloat(priceTextView, "scaleY", 1.4f, 1f),
                        )
                        interpolator = DecelerateInterpolator()
                        duration = 320
                    }

                    val unitFadeInAnimator = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(holder.findView(R.id.tv_year_price_unit), "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(holder.findView(R.id.tv_full_price), "alpha", 0f, 1f),
                        )
                        interpolator = DecelerateInterpolator()
                        duration = 320
                    }
                    // Order: background and price drop in, then the optional price count, then the
                    // price shrinks from 1.4x into place, then the unit and struck full price fade
                    // in.
                    val entranceAnimatorSet = AnimatorSet()
                    if (countAnimator == null) {
                        entranceAnimatorSet.playSequentially(
                            bgAndTextAnimator,
                            priceSettleAnimator,
                            unitFadeInAnimator,
                        )
                    } else {
                        entranceAnimatorSet.playSequentially(
                            bgAndTextAnimator,
                            countAnimator,
                            priceSettleAnimator,
                            unitFadeInAnimator,
                        )
                    }
                    entranceAnimatorSet.start()
                }

                private fun updateAnimatedPrice(priceTextView: TextView, animation: ValueAnimator) {
                    val animatedValue = animation.animatedValue as Int
                    priceTextView.text = priceByIndex[animatedValue]
                }
            })
            .show()
    }

    /**
     * countDown is in whole seconds. Every digit that changes is flipped on both the page and the
     * retain dialog. The dialog fields stay null until its countdown group has been bound, and
     * until then only the page flips.
     */
    private fun updateCountDown(countDown: Long) {
        val hourPerCount = countDown / 60 / 60
        val minPerCount = countDown / 60 % 60
        val secPerCount = countDown % 60
        val newHourTens = (hourPerCount / 10).toInt()
        if (newHourTens != hourTens) {
            hourTens = newHourTens
            flipHour1?.flipTo(1, 2, "HOUR", false, hourTens)
            retainFlipHour1?.flipTo(1, 2, "HOUR", false, hourTens)
        }

        val newHourOnes = (hourPerCount % 10).toInt()
        if (newHourOnes != hourOnes) {
            hourOnes = newHourOnes
            flipHour2?.flipTo(1, 4, "HOUR", false, hourOnes)
            retainFlipHour2?.flipTo(1, 4, "HOUR", false, hourOnes)
        }

        val newMinuteTens = (minPerCount / 10).toInt()
        if (newMinuteTens != minuteTens) {
            minuteTens = newMinuteTens
            flipMinute1?.flipTo(1, 6, "MINUTE", false, minuteTens)
            retainFlipMinute1?.flipTo(1, 6, "MINUTE", false, minuteTens)
        }

        val newMinuteOnes = (minPerCount % 10).toInt()
        if (newMinuteOnes != minuteOnes) {
            minuteOnes = newMinuteOnes
            flipMinute2?.flipTo(1, 9, "MINUTE", false, minuteOnes)
            retainFlipMinute2?.flipTo(1, 9, "MINUTE", false, minuteOnes)
        }

        val newSecondTens = (secPerCount / 10).toInt()
        if (newSecondTens != secondTens) {
            secondTens = newSecondTens
            flipSecond1?.flipTo(1, 6, "SECOND", false, secondTens)
            retainFlipSecond1?.flipTo(1, 6, "SECOND", false, secondTens)
        }

        val newSecOnes = (secPerCount % 10).toInt()
        if (newSecOnes != secondOnes) {
            secondOnes = newSecOnes
            flipSecond2?.flipTo(1, 9, "SECOND", false, secondOnes)
            retainFlipSecond2?.flipTo(1, 9, "SECOND", false, secondOnes)
        }
    }

    private companion object {
        /**
         * The back key closes the retain dialog and consumes the event, so the activity's
         * onBackPressed is not reached while the dialog has focus.
         */
        fun onRetainKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                return true
            }
            return false
        }
    }
}
