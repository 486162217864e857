package com.ralrazo.aurora.activity.pro.active

import android.animation.AnimatorSet
import android.os.CountDownTimer
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.view.CustomNestedScrollView
import db.PageChangeListenerBase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PrivilegeAdapter
import app.banner.FeatureBannerAdapter
import app.calendar.date.CalendarDates
import app.calendar.model.SkuPriceInfo
import qb.ProLayoutConfig
import app.dialog.DialogHelper
import app.calendar.model.PageLayout
import app.toast.ToastUtils
import listener.ItemClickListener
import com.lorberio.googlebilling.AppSkuPrice
import com.lorberio.googlebilling.InputHelper
import com.lorberio.googlebilling.PurchaseListener
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.CountryUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.SkuDisplayMapper
import com.ralrazo.aurora.view.FlipClockController
import com.ralrazo.aurora.view.PriceTextView
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.view.proview.ProRootLayout
import com.ralrazo.aurora.view.setSingleLineState
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleAnimIndicator
import intent.DensityUtils
import intent.ViewUtils
import kotlinx.coroutines.launch

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * the system uses to create the activity. The parameters let other page variants reuse this class.
 */
open class ProActivityTimerFirst(
    private val layoutResId: Int = R.layout.activity_pro_timer,
    private var proPageName: String = PromotionName.TimerFirst.eventName,
    private val promotionName: PromotionName = PromotionName.TimerFirst,
) : BaseProActiveAllActivity() {

    //region stay time
    private class StayTimeCountDownTimer(private val helper: ViewHelperHolder): CountDownTimer(120 * 1000L, 100L) {
        /**
         * The last onTick may fire before zero is reached, so the final text is set here.
         */
        override fun onFinish() {
            helper.setTextOrGoneAt(R.id.tv_stay_time, "00:00")
        }

        override fun onTick(millisUntilFinished: Long) {
            // This shows minutes and seconds only; hours are dropped. For example, 95_500 ms left
            // gives 1 minute and 35 seconds, shown as "01:35".
            val text = String.format(
                Locale.getDefault(),
                "%02d:%02d",
                (millisUntilFinished % (1000 * 60 * 60) / (1000 * 60)),
                (millisUntilFinished % (1000 * 60) / 1000)
            )
            helper.setTextOrGoneAt(R.id.tv_stay_time, text)
        }
    }
    //endregion

    //region page change
    private class PageChangeListener : PageChangeListenerBase() {
        override fun onPageSelected(position: Int) {
        }
    }
    //endregion

    //region animatorSet
    private class ScrollStateListener(
        private val scrollState: Ref.ObjectRef<CustomNestedScrollView.ScrollState>,
        private val canAnim: Ref.BooleanRef,
        private val activity: ProActivityTimerFirst,
        private val showAnimatorSet: AnimatorSet,
        private val hideAnimatorSet: AnimatorSet,
    ) : CustomNestedScrollView.ScrollListener {

        override fun onScrolled(
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {

        }

        /**
         * scrollState and canAnim are shared with startDelayedAnimation. Any state change sets
         * canAnim, which stops the delayed first show.
         */
        override fun onScrollStateChanged(state: CustomNestedScrollView.ScrollState) {
            scrollState.element = state
            canAnim.element = true
            // On IDLE the timer is shown, and on any other state it is hidden. The running flag
            // keeps each animation and its report from firing twice in a row.
            if (state == CustomNestedScrollView.ScrollState.IDLE) {
                if (!activity.isCountDownRunningFirst()) {
                    DataReportUtils.reportEvent("vip_show_timer_up")
                    showAnimatorSet.start()
                    activity.setCountDownRunning(true)
                }
            } else {
                if (activity.isCountDownRunningFirst()) {
                    DataReportUtils.reportEvent("vip_show_timer_down")
                    hideAnimatorSet.start()
                    activity.setCountDownRunning(false)
                }
            }
        }
    }
    //endregion

    private suspend fun startDelayedAnimation(
        canAnim: Ref.BooleanRef,
        scrollState: Ref.ObjectRef<CustomNestedScrollView.ScrollState>,
        showAnimatorSet: AnimatorSet
    ) {
        // After one second, the timer is shown only if no scroll state change happened, the view
        // is still idle and the timer is not already shown.
        delay(1000)
        if (!canAnim.element && scrollState.element == CustomNestedScrollView.ScrollState.IDLE &&
            !isCountDownRunningFirst()
        ) {
            // The animator start, report and flag change run on Main whatever dispatcher this was
            // called from.
            withContext(Dispatchers.Main) {
                DataReportUtils.reportEvent("vip_show_timer_up")
                showAnimatorSet.start()
                setCountDownRunning(true)
            }
        }
    }


    // 停留弹窗状态
    private var isStayDialogShown = false
    private var isNormalStayShown = false
    private var isSpecialStayShown = false

    /**
     * Set by the first PAGE close. After that, back and close finish the page instead of offering
     * a retain dialog.
     */
    private var isPageLayoutShown = false

    private var animatorSet: AnimatorSet? = null

    private var isAlarmEntry = false
    private var planState: PromotionMonthPlans = PromotionMonthPlans()
    private var subscriptionInfo: PromotionMonthProduct = PromotionMonthProduct("subscription-month-v1")
    private var monthSkuPrice: AppSkuPrice? = null

    private var priceText = ""
    private var countryCode = CountryUtils.getCountryCode()
    private var isCountDownRunning = false
    val layoutHelper: FlipClockController = FlipClockController()
    /**
     * 0 = month, 1 = year (default), 2 = one-time, -1 = remove ads.
     */
    private var selectedPlanIndex = 1

    /**
     * 广告付费专属弹窗
     */
    private fun createAdFreeDialog(): AppCompatDialog {
        // Not cancelable and back is consumed by the key listener, so only the close or buttons
        // dismiss this dialog.
        return DialogUtils.builder(this)
            .setLayoutId(R.layout.dialog_ad_free)
            // 确定按钮布局
            .setConfirmId(R.id.tv_confirm)
            .setCloseEnabled(true)
            .setConfirmId(R.id.tv_confirm)
            .setPositiveText(R.string.general_get_now)
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            // 拦截返回按钮
            .setKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)

                    DataReportUtils.logEventParam("vip_stay_show_removeads", "detail",
                        "stay_show_removeads_${getProPageName()}")

                    baseViewHolder.setBackgroundDrawableAt(R.id.tv_confirm, SkinHelper.getSkinDrawable(this@ProActivityTimerFirst,
                        if (getProPageName() != "normal") {
                            "ripple/shape_rect_orientation:t2b_gradient:#FFA76B:#FF7A20_corners:24"
                        } else {
                            " ripple/shape_rect_solid:#009EFE_corners:24"
                        }) )

                    baseViewHolder.setClickListenerAt(R.id.cl_pro_area) {
                        purchasedAdFree()
                    }

                    // 设置价格显示
                    val skuDetails = BillingManager.getSkuDetails("calendar_removeads_sub_quarter")
                    val noAdsStr = if (skuDetails != null) {
                        val skuPrice = skuDetails.getSubsAppSkuPrice("calendar-removeads-3month-v1")
                        if (skuPrice != null) {
                            // Quarterly micros are turned into a per-month amount. Example:
                            // 8_970_000 / 3_000_000 = 2.99. A null format result falls back to
                            // "--".
                            val averageMoney = InputHelper.formatPrice(application, skuPrice.priceCurrencyCode,
                                skuPrice.priceAmountMicros * 1.0 / 3_000_000)
                            getString(R.string.general_n_special_month, averageMoney ?: "--")
                        } else {
                            getString(R.string.general_n_special_month, "--")
                        }
                    } else {
                        getString(R.string.general_n_special_month, "--")
                    }
                    PriceViewUtils.setTextInfo(baseViewHolder, R.id.tv_no_ads_price, noAdsStr) {
                        val product = getSkuInfo("ad")
                        val item = SkuDisplayMapper.createSubsDisplay(BillingManager.getSkuDetails(product.sku),
                            product.sku, product.basePlan)
                        SkuDisplayMapper.DisplayInfo(listOf(item.appendNote("quarter / 3")), product)
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, index: Int) {
                    // Index 0 is the confirm button; any other index gives up and closes the page.
                    if (index == 0) {
                        dialog.dismiss()
                        purchasedAdFree()
                    } else {
                        // 放弃按钮
                        dialog.dismiss()
                        closePage(ProLayoutFrom.RETAINIALOG)
                    }
                }
            }).show()
    }

    private fun isKrPlan(): Boolean = planState.korea

    private fun showRetainDialog(dialogTag: String) {
        // The banner pauses while a retain dialog is open.
        if (!isFinishing && !isDestroyed)
            getBanner()?.stop()
        val dialog: Dialog? = when (dialogTag) {
            "normalStay" -> createNormalStayDialog()
            "normalStaySpecial" -> createSpecialPriceStayDialog()
            "timerStayFirst" -> createTimerFreeTrialDialog()
            "timerStaySecond" -> createTimerFirstMonthDialog()
            "adfree" -> createAdFreeDialog()
            else -> null
        }
        dialog?.setOnDismissListener {
            // 非退出状态，订阅弹窗关闭后，继续播放Banner
            if (isFinishing || isDestroyed)
                return@setOnDismissListener

            getBanner()?.start()
        }
    }

    // 用户点击移除广告按钮
    private fun purchasedAdFree(isRetain: Boolean = true) {
        // isRetain selects the analytics events and whether success closes through the retain
        // route or the page route.
        if (isRetain)
            DataReportUtils.logEvent("vip_stay_continue_removeads")
        else
            DataReportUtils.logEvent(AnalyticsEvents.normalVipContinueRemoveads)
        DataReportUtils.logEvent("vip_continue_${getFromPageName()}")
        BillingManager.purchase(this, "calendar_removeads_sub_quarter", "calendar-removeads-3month-v1",
            object : PurchaseListener {
                override fun onBillingError() {
                }

                override fun onServiceDisconnected() {
                }

                override fun onPurchasesLoaded(purchases: List<String>, source: String?, productType: String?) {
                    DataReportUtils.logEvent("vip_success_${getFromPageName()}")

                    ToastUtils.showResourceToast(R.string.remove_ads_success)
                    if (isRetain) {
                        closePage(ProLayoutFrom.RETAINIALOG)
                        DataReportUtils.logEvent("vip_stay_success_removeads")
                    } else {
                        DataReportUtils.logEvent(AnalyticsEvents.vipSuccessNormalRemoveads)
                        closePage(ProLayoutFrom.PAGE)
                    }
                }
            }, null)
    }

    /**
     * 创建普通用户第一个月停留弹窗
     */
    private fun createNormalStayDialog(): AppCompatDialog {
        // 记录停留弹窗的显示
        isNormalStayShown = true
        // 记录普通用户第一次停留
        DataReportUtils.logEvent(AnalyticsEvents.normalVipStayFirstmoShow)

        return DialogUtils.builder(this)
            .setLayoutId(R.layout.dialog_retain_normal_layout)
            .setTitle(R.string.phrase_get_special_offer)
            .setPositiveText(R.string.general_get_now)
            .setNegativeText(R.string.general_cancel)
            .setCloseEnabled(false)
            .setCanceledOnTouchOutside(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    // 设置第一个月的价格
                    PriceViewUtils.setTextInfo(baseViewHolder, R.id.tv_content2,
                        getString(R.string.phrase_only_price, getSkuPriceInfo().priceFirstMonthOffer)) {
                        createDisplayInfo(SkuDisplayMapper.Product(getMonthProductId(), getMonthOfferBasePlanId(),
                            BillingManager.getOfferTag(getMonthOfferBasePlanId())), "priceFirstMonthOffer")
                    }

                    // 初始化默认价格样式
                    val textView = baseViewHolder.findView(R.id.tv_content3) as PriceTextView
                    // Adds strikethrough to the full monthly price and keeps the view's other
                    // paint flags.
                    textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    // 设置价格显示
                    textView.setPriceText(getString(R.string.general_every_month, getSkuPriceInfo().priceMonth)) {
                        createDisplayInfo(SkuDisplayMapper.Product(getMonthProductId(), getMonthOfferBasePlanId(),
                            BillingManager.getOfferTag(getMonthOfferBasePlanId())), "priceMonth")
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, viewHolder: ViewHelperHolder, index: Int) {
                    if (index == 0) {
                        // 记录普通用户在停留弹窗中点击领取按钮
                        DataReportUtils.logEvent(AnalyticsEvents.normalVipStayFirstmoGet)
                        startPurchase(getMonthProductId(), false,
                            BillingManager.getOfferTag(getMonthOfferBasePlanId()), getMonthOfferBasePlanId())
                        DialogUtils.dismissSafely(this@ProActivityTimerFirst, dialog)
                    } else {
                        DialogUtils.dismissSafely(this@ProActivityTimerFirst, dialog)
                        closePage(ProLayoutFrom.RETAINIALOG)
                    }
                }
            })
            .show()
    }

    /**
     * 特价年费停留弹窗
     */
    private fun createSpecialPriceStayDialog(): AppCompatDialog {
        // 记录停留弹窗显示
        DataReportUtils.logEvent("vip_special_firstday_show")
        // This flag is persisted and checked in closePage, so the special-price dialog is offered
        // at most once while it stays true.
        SharedPrefUtils.putBoolean("specialPriceStay", true)

        isSpecialStayShown = true

        return DialogUtils.newBottomSheetBuilder(this, R.id.cl_root)
            .setLayoutId(R.layout.dialog_special_price_stay)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setGravity(Gravity.BOTTOM)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, viewHolder: ViewHelperHolder, index: Int) {}

                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    val countDownTimer = StayTimeCountDownTimer(baseViewHolder)
                    countDownTimer.start()
                    val specialPriceOriginal = BillingManager.getSkuDetails("calendar_subscription_annual.v2")
                    val fullPriceOriginal = BillingManager.getSkuDetails("calendar_annual_full")

                    if (specialPriceOriginal != null) {
                        val specialPriceTagged = specialPriceOriginal.findSubsAppSkuPriceByTagInPlan(
                            "subscription-annual-v1",
                            "first-year-special"
                        )?.price

                        if (!specialPriceTagged.isNullOrEmpty()) {
                            val builder = StringBuilder(getString(R.string.general_total)
                                    + " "
                                    + getString(R.string.general_total_year, specialPriceTagged))
                            val fullSkuPriceStr = fullPriceOriginal?.getSubsAppSkuPrice("subscription-annual-full")?.price
                            var strikeThroughStart = -1
                            var strikeThroughEnd = -1
                            if (fullPriceOriginal != null && !fullSkuPriceStr.isNullOrEmpty()) {
                                // The start index skips the "(" about to be appended, and the end
                                // index stops before ")", so only the full price is struck
                                // through.
                                strikeThroughStart = builder.length + 1
                                builder.append("(" + getString(R.string.general_total_year, fullSkuPriceStr) + ")")
                                strikeThroughEnd = builder.length - 1
                            }
                            val totalPriceStr = SpannableString(builder)
                            if (strikeThroughStart != -1) {
                                // 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
                                totalPriceStr.setSpan(StrikethroughSpan(), strikeThroughStart, strikeThroughEnd, 18)
                            }
                            PriceViewUtils.setDescriptionInfo(baseViewHolder, R.id.tv_stay_year_price,
                                totalPriceStr) {
                                val product = SkuDisplayMapper.Product("calendar_subscription_annual.v2",
                                    "subscription-annual-v1", "first-year-special")
                                val specialItem = SkuDisplayMapper.createSubsDisplay(BillingManager.getSkuDetails(product.sku),
                                    product.sku, product.basePlan, product.tag)
                                val fullItem = SkuDisplayMapper.createSubsDisplay(BillingManager.getSkuDetails("calendar_annual_full"),
                                    "calendar_annual_full", "subscription-annual-full")
                                SkuDisplayMapper.DisplayInfo(listOf(specialItem, fullItem), product)
                            }
                        }

                        // If the tagged offer price is missing, the !! throws and the catch leaves
                        // the monthly price and the discount image as the layout defines them.
                        try {
                            val price = specialPriceOriginal.findSubsAppSkuPriceByTagInPlan(
                                "subscription-annual-v1",
                                "first-year-special"
                            )!!
                            val priceAmountMicros = price.priceAmountMicros
                            // A zero price, such as a free phase, is skipped, so no monthly
                            // average of 0 is shown.
                            if (priceAmountMicros > 0L) {
                                PriceViewUtils.setTextInfo(
                                    baseViewHolder,
                                    R.id.tv_stay_month_price,
                                    InputHelper.formatPrice(
                                        application,
                                        price.priceCurrencyCode,
                                        priceAmountMicros / 12.0f * 1.0 / 1000_000
                                    )
                                ) {
                                    val product = SkuDisplayMapper.Product("calendar_subscription_annual.v2",
                                        "subscription-annual-v1", "first-year-special")
                                    val specialItem = SkuDisplayMapper.createSubsDisplay(BillingManager.getSkuDetails(product.sku),
                                        product.sku, product.basePlan, product.tag)
                                    SkuDisplayMapper.createSubsDisplay(BillingManager.getSkuDetails("calendar_annual_full"),
                                        "calendar_annual_full", "subscription-annual-full")
                                    SkuDisplayMapper.DisplayInfo(listOf(specialItem.appendNote("year / 12")), product)
                                }
                                val fullPriceAmountMicros =
                                    fullPriceOriginal?.getSubsAppSkuPrice("subscription-annual-full")?.priceAmountMicros
                                if (fullPriceAmountMicros != null && fullPriceAmountMicros > 0L) {
                                    // Integer percent saved against the full annual price,
                                    // truncated downward. Example: full 59_990_000 and special
                                    // 29_990_000 micros give 30_000_000 * 100 / 59_990_000 = 50,
                                    // which picks the 50 image. 49.9% becomes 49 and picks the 40
                                    // image. Under 10% no image is set.
                                    val percent = ((fullPriceAmountMicros - priceAmountMicros) * 100 / fullPriceAmountMicros).toInt()
                                    val imageResId = when {
                                        percent >= 90 -> R.drawable.img_stay_discount_90
                                        percent >= 80 -> R.drawable.img_stay_discount_80
                                        percent >= 70 -> R.drawable.img_stay_discount_70
                                        percent >= 60 -> R.drawable.img_stay_discount_60
                                        percent >= 50 -> R.drawable.img_stay_discount_50
                                        percent >= 40 -> R.drawable.img_stay_discount_40
                                        percent >= 30 -> R.drawable.img_stay_discount_30
                                        percent >= 20 -> R.drawable.img_stay_discount_20
                                        percent >= 10 -> R.drawable.img_stay_discount_10
                                        else -> 0
                                    }
                                    if (imageResId != 0)
                                        baseViewHolder.setImageResourceAt(R.id.iv_stay_discount, imageResId)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // 关闭按钮：首次点击展示挽留内容，再次点击关闭页面
                    baseViewHolder.setClickListenerAt(R.id.iv_stay_close) {
                        if (baseViewHolder.isShownAt(R.id.tv_open_now)) {
                            baseViewHolder.setTextResAt(R.id.tv_stay_title, R.string.stay_give_up)
                            baseViewHolder.setTextResAt(R.id.tv_stay_desc, R.string.stay_only_chance)
                            (baseViewHolder.findView(R.id.group_stay2) as Group).visibility = View.VISIBLE
                            (baseViewHolder.findView(R.id.iv_stay_discount) as ImageView).visibility = View.GONE
                            (baseViewHolder.findView(R.id.tv_open_now) as TextView).visibility = View.INVISIBLE
                            return@setClickListenerAt
                        }
                        DialogUtils.dismissSafely(this@ProActivityTimerFirst, alertDialog)
                        closePage(ProLayoutFrom.RETAINIALOG)
                    }
                    // 点击底部悬浮立即享受
                    baseViewHolder.setClickListenerForIds({ _ ->
                        // 记录点击事件
                        DataReportUtils.logEvent("vip_special_firstday_continue")
                        startPurchase("calendar_subscription_annual.v2", false, "first-year-special",
                            "subscription-annual-v1")
                    }, R.id.tv_open_now, R.id.tv_stay2_continue)

                    // 底部第二层按钮，放弃按钮
                    baseViewHolder.setClickListenerAt(R.id.tv_stay2_give_up) {
                        DialogUtils.dismissSafely(this@ProActivityTimerFirst, alertDialog)
                        closePage(ProLayoutFrom.RETAINIALOG)
                    }
                    // Stops the countdown when the dialog goes away, so it does not keep updating
                    // views of a dismissed dialog.
                    alertDialog.setOnDismissListener { countDownTimer.cancel() }
                }
            })
            .show()
    }

    /**
     * 创建24小时保存弹窗，第一次停留
     */
    private fun createTimerFreeTrialDialog(): AppCompatDialog {
        // 记录停留弹窗显示
        DataReportUtils.logEvent("vip_timer_stay_freey_show")
        // 记录已显示停留弹窗
        isStayDialogShown = true
        return DialogUtils.builder(this)
            .setLayoutId(R.layout.dialog_retain_timer_layout)
            .setPositiveText(R.string.phrase_try_free_confirm)
            .setTitle(R.string.phrase_try_free_title)
            .setCloseEnabled(true)
            .setCanceledOnTouchOutside(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)
                    // 设置年度免费试用提示
                    PriceViewUtils.setTextInfo(baseViewHolder, R.id.tv_content2,
                        getString(R.string.pro_year_free_desc, getSkuPriceInfo().priceYear)) {
                        val product = getSkuInfo("year")
                        // KR plans use the free-trial tag, since getYearOfferTag() returns null
                        // for them.
                        val offerTag = if (isKrPlan()) "yearly-freetrial" else getYearOfferTag() ?: ""
                        createDisplayInfo(product.copy(tag = offerTag), "priceYear")
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, viewHolder: ViewHelperHolder, index: Int) {
                    if (index == 0) {
                        // 记录点击continue按钮
                        DataReportUtils.logEvent("vip_continue_timer_stay_freey")
                        DataReportUtils.logEvent("vip_continue_${getProPageName()}_stay")
                        // 直接点击启动年度订阅
                        launchPurchase(
                            getYearProductId(), false,
                            if (isKrPlan()) "yearly-freetrial" else getYearOfferTag()
                        )
                    }
                    // 关闭当前弹窗
                    DialogUtils.dismissSafely(this@ProActivityTimerFirst, dialog)
                }
            })
            .show()
    }

    /**
     * 创建24小时保存弹窗，第二次停留
     */
    private fun createTimerFirstMonthDialog(): AppCompatDialog {
        // The offer plan, the current plan and its price are captured when the dialog is built. A
        // later refreshPrices does not change what this dialog shows or buys.
        val offerPlan = planState.withMonthlyOffer(PromotionMonthProduct(getMonthOfferBasePlanId(),
            BillingManager.getOfferTag(getMonthOfferBasePlanId()), getMonthProductId()))
        val currentPlan = subscriptionInfo
        val currentPrice = monthSkuPrice
        // 记录停留弹窗显示
        DataReportUtils.logEvent("vip_timer_stay_firstmo_show")
        // 记录已显示停留弹窗
        isStayDialogShown = true
        return DialogUtils.builder(this)
            .setLayoutId(R.layout.dialog_retain_timer2_layout)
            .setPositiveText(R.string.general_get_now)
            .setConfirmId(R.id.tv_confirm)
            .setTitle(R.string.phrase_try_free_title)
            .setCloseEnabled(true)
            .setCanceledOnTouchOutside(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)
                    val skuView = baseViewHolder.findView(R.id.rl_anim) as RelativeLayout
                    // 定义缩放动画
                    val scaleXAnimator = ObjectAnimator.ofFloat(skuView, "scaleX", 1.05f, 0.95f).apply {
                        duration = 600L
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                    }

                    val scaleYAnimator = ObjectAnimator.ofFloat(skuView, "scaleY", 1.05f, 0.95f).apply {
                        duration = 600L
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                    }
                    // Kept in a field so onResume can restart and onStop can cancel the endlessly
                    // repeating pulse.
                    animatorSet = AnimatorSet()
                    animatorSet?.playTogether(scaleXAnimator, scaleYAnimator)
                    animatorSet?.start()

                    baseViewHolder.setVisibleAt(R.id.pro_continue_icon, true)
                    baseViewHolder.setImageTintColorAt(R.id.pro_continue_icon, Color.WHITE)

                    // Offer plans use the separate layout in bindOfferPrice and skip the generic
                    // month text below.
                    if (planState.monthlyOffer) {
                        bindOfferPrice(baseViewHolder, offerPlan, currentPlan, currentPrice)
                        return
                    }
                    val dynamicInfo = getSkuPriceInfo()
                    val formattedMonthOriPrice = PromotionMonthProduct(offerPlan.basePlan)
                        .findPriceForDetails(dynamicInfo.skuDetails)
                        ?.price?.takeIf { it.isNotBlank() } ?: getString(R.string.loading_price)
                    val formattedMonthCurPrice = offerPlan.findPriceForDetails(dynamicInfo.skuDetails)
                        ?.price?.takeIf { it.isNotBlank() } ?: getString(R.string.loading_price)
                    // 设置第一个月的价格折扣
                    val monthSkuDetails = dynamicInfo.skuDetails

                    monthSkuDetails?.let {
                        val monthOriSkuPrice = PromotionMonthProduct(offerPlan.basePlan).findPriceForDetails(it)
                        val monthCurSkuPrice = offerPlan.findPriceForDetails(it)
                        // Percent off the original month price; the > 0 check prevents a division
                        // by zero. Example: original 9_990_000 and offer 4_990_000 micros give 50.
                        if (monthOriSkuPrice != null && monthOriSkuPrice.priceAmountMicros > 0L && monthCurSkuPrice != null) {
                            baseViewHolder.setTextOrGoneAt(R.id.tv_offer, getString(R.string.general_offer,
                                (100 * (monthOriSkuPrice.priceAmountMicros - monthCurSkuPrice.priceAmountMicros)
                                        / monthOriSkuPrice.priceAmountMicros).toInt()))
                        }
                    }

                    val spannableBuilder = SpannableStringBuilder()
                    val oriPriceStr = "($formattedMonthOriPrice)"
                    val contentStr = getString(
                        R.string.special_month_stay_desc,
                        formattedMonthCurPrice,
                        oriPriceStr,
                        dynamicInfo.priceMonth
                    )
                    spannableBuilder.append(contentStr)

                    // 高亮显示折扣价
                    val firstIndex = contentStr.indexOf(formattedMonthCurPrice)
                    val lastIndex = formattedMonthCurPrice.length + firstIndex
                    if (firstIndex != -1 && firstIndex in contentStr.indices && lastIndex in contentStr.indices) {
                        spannableBuilder.setSpan(
                            ForegroundColorSpan(Color.parseColor(if (isDarkMode()) "#FF6232" else "#FF7E56")),
                            firstIndex, lastIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableBuilder.setSpan(AbsoluteSizeSpan(18, true),
                            firstIndex, lastIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    // Set strikethrough effect for the original price
                    val secondIndex = contentStr.indexOf(oriPriceStr)
                    val secondEnd = oriPriceStr.length + secondIndex
                    if (secondIndex != -1 && secondIndex in contentStr.indices && secondEnd in contentStr.indices) {
                        spannableBuilder.setSpan(StrikethroughSpan(),
                            secondIndex,
                            secondEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableBuilder.setSpan(AbsoluteSizeSpan(18, true),
                            secondIndex,
                            secondEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableBuilder.setSpan(ForegroundColorSpan(SkinHelper.getTextColorShade(this@ProActivityTimerFirst, 44)),
                            secondIndex,
                            secondEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    val tvPriceTextView = baseViewHolder.findView(R.id.tv_price) as PriceTextView
                    tvPriceTextView.setPriceText(spannableBuilder) {
                        createDisplayInfo(SkuDisplayMapper.Product(getMonthProductId(), getMonthOfferBasePlanId(),
                            BillingManager.getOfferTag(getMonthOfferBasePlanId())),
                            "priceFirstMonthOffer", "priceMonthFull", "priceMonth")
                    }

                    SpannedString(spannableBuilder)
                }

                override fun onButtonClick(dialog: AppCompatDialog, viewHolder: ViewHelperHolder, index: Int) {
                    if (index == 0) {
                        // 记录点击continue按钮
                        DataReportUtils.logEvent("vip_continue_timer_stay_firstmo")
                        DataReportUtils.logEvent("vip_continue_${getProPageName()}_stay")
                        // 启动月度优惠订阅
                        purchaseWithPlan(offerPlan, false)
                    }
                    DialogUtils.dismissSafely(this@ProActivityTimerFirst, dialog)
                }
            })
            .show()
    }

    fun bindOfferPrice(holder: ViewHelperHolder, plan: PromotionMonthProduct,
                       otherPlan: PromotionMonthProduct, price: AppSkuPrice?) {
        holder.setTextResAt(R.id.tv_month_offer_title,
            R.string.special_monthly_offer_title)
        val planPrice = plan.findPriceForDetails(getSkuPriceInfo().skuDetails)
        // A discount percent is computed only when both prices share a currency. Otherwise
        // tv_offer, tv_off and tv_tip are hidden.
        val offer = if (planPrice != null && price != null &&
            planPrice.priceCurrencyCode == price.priceCurrencyCode
        ) PromotionMonthProduct.discountPercent(price.priceAmountMicros, planPrice.priceAmountMicros)
        else null
        listOf(R.id.tv_offer, R.id.tv_off, R.id.tv_tip)
            .forEach { holder.setVisibleAt(it, offer != null) }
        if (offer != null)
            holder.setTextOrGoneAt(R.id.tv_offer, getString(R.string.general_offer, offer))
        val priceDesc = planPrice?.price?.takeIf { it.isNotBlank() }
            ?: getString(R.string.loading_price)
        val promoPrice = price
            ?.takeIf { planPrice == null || it.priceCurrencyCode == planPrice.priceCurrencyCode }
        val promoDesc = promoPrice?.price?.takeIf { it.isNotBlank() } ?: getString(R.string.loading_price)
        val text = getString(R.string.special_monthly_offer_desc, priceDesc, promoDesc)
        val spannable = SpannableString(text)
        val firstIndex = text.indexOf(priceDesc)
        if (planPrice != null && firstIndex >= 0) {
            spannable.setSpan(ForegroundColorSpan(
                Color.parseColor(if (isDarkMode()) "#FF6232" else "#FF7E56")),
                firstIndex,
                firstIndex + priceDesc.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(AbsoluteSizeSpan(18, true),
                firstIndex, firstIndex + priceDesc.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The search starts after the first price, so two equal price strings get separate spans.
        val secondIndex = text.indexOf(promoDesc, startIndex = (firstIndex + priceDesc.length).coerceAtLeast(0))
        // Strikethrough is added only for a real resolved price, never for the loading
        // placeholder.
        if (promoPrice != null && secondIndex >= 0 && !promoPrice.price.isNullOrBlank()) {
            spannable.setSpan(StrikethroughSpan(), secondIndex, secondIndex + promoDesc.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(
                SkinHelper.getTextColorShade(this, 44)
            ), secondIndex,
                secondIndex + promoDesc.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(AbsoluteSizeSpan(18, true),
                secondIndex, secondIndex + promoDesc.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        PriceViewUtils.setTextInfo(holder, R.id.tv_price,
            spannable) { monthPriceDebug(plan, otherPlan) }
    }

    /**
     * Builds the display info attached to a price view: the primary plan plus an optional second
     * one. A price that cannot be resolved reads "unavailable".
     */
    fun monthPriceDebug(primary: PromotionMonthProduct, secondary: PromotionMonthProduct? = null): SkuDisplayMapper.DisplayInfo {
        val skuDisplay = SkuDisplayMapper.Product(primary.sku, primary.basePlan, primary.tag)
        val displayItems =
            listOfNotNull(primary, secondary).map { plan ->
                SkuDisplayMapper.Display(
                    SkuDisplayMapper.Product(plan.sku, plan.basePlan, plan.tag),
                    plan.findPriceForDetails(getSkuPriceInfo().skuDetails)?.price ?: "unavailable"
                )
            }
        return SkuDisplayMapper.DisplayInfo(displayItems, skuDisplay)
    }

    /**
     * The country code is lowercased and is empty when unknown. The _stay suffix marks purchases
     * made after a timer stay dialog was shown.
     */
    override fun onPurchaseStart(productId: String, isUpgrade: Boolean) {
        super.onPurchaseStart(productId, isUpgrade)
        val countryCode = CountryUtils.getCountryCode()?.lowercase() ?: ""
        DataReportUtils.logEventParam("fo_vip_detail", "detail", "24timer_vip_${countryCode}_continue_total")
        DataReportUtils.logEventParam("fo_vip_detail", "detail",
            "24timer_vip_${countryCode}_continue_${buildSkuType(productId)}${if (isStayDialogShown) "_stay" else ""}")
    }

    fun customProPage() {
        /**
         * 配置新用户布局，自定义新用户欢迎标题
         */
        viewHolder?.let { holder ->
            holder.setTextResLeaveVisibilityAt(R.id.pro_normal_title, R.string.phrase_organized_easy)
            val scrollView = holder.findView(R.id.pro_content_scroll) as CustomNestedScrollView

            val countdownTitleTextView = holder.findView(R.id.pro_count_down_title) as TextView
            val countdownTimeConstraintLayout = holder.findView(R.id.pro_count_down_time) as ConstraintLayout
            val animView = holder.findView(R.id.view_anim)
            val shadowView = holder.findView(R.id.view_shadow)

            // 倒计时区域随滚动隐藏与显示
            scrollView.post {
                val offset = DensityUtils.dp2px(36).toFloat() + countdownTitleTextView.height
                val hideSet = AnimatorSet()
                hideSet.playTogether(
                    ObjectAnimator.ofFloat(countdownTitleTextView, "translationY", 0f, offset),
                    ObjectAnimator.ofFloat(countdownTimeConstraintLayout, "translationY", 0f, offset),
                    ObjectAnimator.ofFloat(animView, "translationY", 0f, offset),
                    ObjectAnimator.ofFloat(shadowView, "translationY", 0f, offset)
                )
                hideSet.duration = 100L
                val showSet = AnimatorSet()
                showSet.playTogether(
                    ObjectAnimator.ofFloat(countdownTitleTextView, "translationY", offset, 0f),
                    ObjectAnimator.ofFloat(countdownTimeConstraintLayout, "translationY", offset, 0f),
                    ObjectAnimator.ofFloat(animView, "translationY", offset, 0f),
                    ObjectAnimator.ofFloat(shadowView, "translationY", offset, 0f)
                )
                showSet.duration = 200L
                // Starts hidden. isCountDownRunning tracks whether the block is currently shown.
                hideSet.start()
                isCountDownRunning = false
                var isScrollStopped = false
                var scrollState = CustomNestedScrollView.ScrollState.IDLE
                scrollView.setScrollListener(object : CustomNestedScrollView.ScrollListener {
                    override fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    }

                    override fun onScrollStateChanged(state: CustomNestedScrollView.ScrollState) {
                        scrollState = state
                        isScrollStopped = state == CustomNestedScrollView.ScrollState.IDLE
                        // Any scroll movement hides the block once; the flag keeps hideSet from
                        // restarting while it is already hidden.
                        if (!isScrollStopped && isCountDownRunning) {
                            isCountDownRunning = false
                            hideSet.start()
                        }
                    }
                })
                // Polls every 500 ms and shows the block again once scrolling is idle.
                // lifecycleScope ends the loop with the activity.
                lifecycleScope.launch {
                    while (true) {
                        delay(500)
                        if (isScrollStopped && scrollState == CustomNestedScrollView.ScrollState.IDLE && !isCountDownRunning) {
                            isCountDownRunning = true
                            showSet.start()
                        }
                    }
                }
            }
            holder.setVisibleAt(R.id.pro_continue_layout_new_user, true)
            initNewUserLayout()
            layoutHelper.bindViewHolder(holder)
        }
    }

    /** Makes the new-user continue button start the page purchase. */
    open fun initNewUserLayout() {
        viewHolder?.let { holder ->
            val continueLayoutNewUser = holder.findView(R.id.pro_continue_layout_new_user) as LinearLayout
            val continueContainerRelativeLayout = continueLayoutNewUser.findViewById<RelativeLayout>(R.id.pro_continue_container)
            continueContainerRelativeLayout.setOnClickListener { onContinueClick(ProLayoutFrom.PAGE) }
        }
    }

    fun isCountDownRunningFirst(): Boolean = isCountDownRunning

    fun setCountDownRunning(running: Boolean) {
        isCountDownRunning = running
    }

    fun purchaseWithPlan(plan: PromotionMonthProduct, isUpgrade: Boolean) {
        startPurchase(plan.sku, isUpgrade, plan.tag, plan.basePlan)
    }

    override fun onPageShow() {
        super.onPageShow()
        val countryCode = CountryUtils.getCountryCode()?.lowercase() ?: ""
        DataReportUtils.logEventParam("fo_vip_detail", "detail", "24timer_vip_${countryCode}_show")
    }

    override fun onPurchaseSuccess(productIds: List<String>) {
        super.onPurchaseSuccess(productIds)
        if (isStayDialogShown) {
            DataReportUtils.logEvent("vip_success_${getProPageName()}_stay")

            // If the second flag is still pending, the dialog the user saw was the first one (free
            // year), not the first-month one.
            if (SharedPrefUtils.isTimerStaySecondPending())
                DataReportUtils.logEvent("vip_success_timer_stay_freey")
            else
                DataReportUtils.logEvent("vip_success_timer_stay_firstmo")
        }
        // 上报普通用户第一次停留订阅成功
        if (isNormalStayShown) {
            DataReportUtils.logEvent(AnalyticsEvents.normalVipStayFirstmoSuccess)
        }
        // 上报特殊用户第一次停留订阅成功
        if (isSpecialStayShown) {
            DataReportUtils.logEvent("vip_special_firstday_success")
        }

        val countryCode = CountryUtils.getCountryCode()?.lowercase() ?: ""
        DataReportUtils.logEventParam("fo_vip_detail", "detail", "24timer_vip_${countryCode}_success_total")
        DataReportUtils.logEventParam("fo_vip_detail", "detail",
            "24timer_vip_${countryCode}_success_${resolveSkuType(productIds)}${if (isStayDialogShown) "_stay" else ""}")

        if (isStayDialogShown)
            DataReportUtils.logEvent("vip_success_${getProPageName()}_stay")
    }

    override fun updateCountdown(name: PromotionName, isFinished: Boolean, time: Long) {
        // Feeds each countdown tick to the flip clock.
        layoutHelper.setTimeFromMillis(time)
    }

    override fun getPromotionName(): PromotionName {
        return promotionName
    }

    /**
     * Month upgrades buy the resolved month subscription, which includes the KR or offer plan.
     */
    override fun purchaseMonthly(position: Int) {
        purchaseWithPlan(subscriptionInfo, true)
    }

    override fun purchaseOneTime(position: Int) {
        launchPurchase(getOtpProductId(), true)
        if (BillingManager.isMonthVip()) {
            DataReportUtils.logEvent("viped_month_upgrade_total")
            DataReportUtils.logEvent("viped_month_upgrade_otp")
        }
    }

    override fun purchaseAnnual(position: Int) {
        launchPurchase(getYearProductId(), true, getYearOfferTag())
        if (BillingManager.isMonthVip()) {
            DataReportUtils.logEvent("viped_month_upgrade_total")
            DataReportUtils.logEvent("viped_month_upgrade_year")
        }
    }

    fun getMonthSkuPrice(): String {
        return monthSkuPrice?.price?.takeIf { it.isNotBlank() } ?: getString(R.string.loading_price)
    }

    fun getWeekSkuPrice(): String {
        val skuDetail = monthSkuPrice ?: return getString(R.string.loading_price)
        // Weekly figure is the monthly price divided by 4. Example: 9_990_000 micros gives 2.4975
        // before formatting. With no month price this returns the loading text.
        val averageMoney = skuDetail.priceAmountMicros / 4.0f * 1.0 / 1_000_000

        return getString(R.string.general_one_week,
            InputHelper.formatPrice(application, skuDetail.priceCurrencyCode, averageMoney))
    }

    fun isMonthDiscount(): Boolean = planState.brazil

    /**
     * 更新页面价格显示
     */
    override fun bindSkuPrices() {
        super.bindSkuPrices()

        val layoutInfo = getSkuPriceInfo()

        // 支持lifetime显示
        layoutInfo.priceOnetimeDesc = getString(R.string.pro_lifetime)

        getProRootLayout()?.rootHolder?.let {
            // The continue icon and text are looked up by the current layoutFrom. A missing entry
            // hides the icon and the text.
            it.setVisibleAt(R.id.pro_continue_icon, layoutInfo.continueIconShow[getProRootLayout()!!.layoutFrom] as? Boolean ?: false)
        }
        getProRootLayout()?.rootHolder?.let {
            it.setTextOrGoneAt(R.id.pro_continue_text, layoutInfo.continueTextMap[getProRootLayout()!!.layoutFrom] as? CharSequence)
        }

        getProRootLayout()?.let { sku ->
            sku.skuLayoutMap
                ?.values
                ?.forEach {
                    // The struck-through month price is shown only for a month discount or KR
                    // plan, and only when the undiscounted price was found.
                    it.setVisibleAt(R.id.pro_sku_month_price_full_thru, (isMonthDiscount() || isKrPlan()) && priceText.isNotBlank())

                    it.setTextLeaveVisibilityAt(R.id.pro_sku_one_time_save, layoutInfo.oneTimePopular)

                    // 设置每月金额显示
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_month_price,
                        getMonthSkuPrice()) { monthPriceDebug(subscriptionInfo) }
                    // 设置每月原始价格
                    PriceViewUtils.setDescriptionInfo(it, R.id.pro_sku_month_price_full_thru,
                        priceText) { monthPriceDebug(subscriptionInfo, PromotionMonthProduct(getMonthOfferBasePlanId())) }
                    // 设置每月分期描述
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_month_price_mo,
                        getMonthSkuPrice()) { monthPriceDebug(subscriptionInfo) }
                    // 设置每周价格显示
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_month_price_week,
                        getWeekSkuPrice()) { monthPriceDebug(subscriptionInfo) }
                    // 设置年度文本显示
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_year_price,
                        layoutInfo.priceYear) { layoutInfo.priceInfoMap["priceYear"] }
                    // 设置年度分期
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_year_price_mo,
                        layoutInfo.priceYearInMo) { layoutInfo.priceInfoMap["priceYearInMo"] }
                    // 设置年度每周
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_year_price_week,
                        layoutInfo.priceYearInWeek) { layoutInfo.priceInfoMap["priceYearInWeek"] }
                    // 设置年度实际价格
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_year_price_full,
                        layoutInfo.priceYearFull) { layoutInfo.priceInfoMap["priceYearFull"] }
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_year_price_full_thru,
                        layoutInfo.priceYearFull) { layoutInfo.priceInfoMap["priceYearFull"] }
                    // 设置一次性文本显示
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_onetime_price,
                        layoutInfo.priceOnetime) { layoutInfo.priceInfoMap["priceOnetime"] }
                    // 设置一次性原始价格显示
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_onetime_price_full,
                        layoutInfo.priceOnetimeFull) { layoutInfo.priceInfoMap["priceOnetimeFull"] }
                    PriceViewUtils.setContentInfo(it, R.id.pro_sku_onetime_price_full_thru,
                        layoutInfo.priceOnetimeFull) { layoutInfo.priceInfoMap["priceOnetimeFull"] }

                    // 原价节省显示
                    it.setTextLeaveVisibilityAt(R.id.pro_sku_year_save, layoutInfo.saveYearByMonth)
                    it.setSingleLineState(R.id.pro_sku_year_price_full_thru, layoutInfo.flagOne)
                    it.setSingleLineState(R.id.pro_sku_onetime_price_full_thru, layoutInfo.flagTwo)
                    if (isMonthDiscount() || isKrPlan())
                        it.setSingleLineState(R.id.pro_sku_month_price_full_thru, layoutInfo.flagTwo)
                    it.setText(R.id.pro_sku_onetime_name, layoutInfo.priceOnetimeDesc)
                }
        }

        refreshSkuDesc()
    }

    override fun refreshPrices() {
        // This must run before super.refreshPrices. isKrPlan() feeds getMonthBasePlanId() and
        // getYearOfferTag(), and both need the current plan state before the base class reads
        // them.
        loadMonthPlans()

        super.refreshPrices()
    }

    /** The month plan texts follow the plan state each time the price texts are filled. */
    override fun onSkuPriceInfoReady(info: SkuPriceInfo) {
        super.onSkuPriceInfoReady(info)

        val layoutInfo = getSkuPriceInfo()

        // getMonthBasePlanId() returns the KR base plan when isKrPlan() is true, so the resolved
        // month subscription follows the plan state.
        subscriptionInfo = planState.resolveProduct(
            PromotionMonthProduct(getMonthBasePlanId(), getMonthOfferTag() ?: "", getMonthProductId()))
        monthSkuPrice = subscriptionInfo.findPriceForDetails(layoutInfo.skuDetails)
        // The undiscounted price of the offer's base plan. It is empty when not found, which hides
        // the strikethrough row in refreshPriceViews.
        priceText = PromotionMonthProduct(getMonthOfferBasePlanId()).findPriceForDetails(layoutInfo.skuDetails)
            ?.price ?: ""

        // 初始化默认价格
        if (isMonthDiscount()) {
            layoutInfo.priceMonth = getMonthSkuPrice()
            layoutInfo.priceMonthInMo = getMonthSkuPrice()
            layoutInfo.priceMonthInWeek = getWeekSkuPrice()
        }

        layoutInfo.continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.new_user_off_now)

        layoutInfo.priceOnetimeDesc = getString(R.string.pro_lifetime)

        getProRootLayout()?.skuLayoutMap
            ?.entries
            ?.forEach {
                // 设置移除广告价格显示
                PriceViewUtils.setTextInfo(it.value, R.id.pro_sku_ad_price,
                    layoutInfo.priceRemoveAd) { createDisplayInfo(getSkuInfo("ad"), "priceRemoveAd") }
                it.value.setVisibleAt(R.id.pro_sku_ad_save, false)
            }
    }

    fun loadMonthPlans() {
        // Keeps the previous planState when the month SKU details are not loaded yet.
        val details = BillingManager.getSkuDetails(getMonthProductId()) ?: return
        planState = PromotionMonthPlans.fromPrices(details.sku, details.prices ?: emptyList())
    }

    override fun getLayoutResId(): Int = layoutResId

    override fun getMonthBasePlanId(): String {
        // KR users get a separate month base plan.
        if (isKrPlan()) return "subscription-month-v3-kr"
        return super.getMonthBasePlanId()
    }

    /**
     * Only the first PAGE close can open a retain dialog. isPageLayoutShown is set before any
     * dialog is chosen, so a second back press or close goes straight to super.closePage. Each
     * branch below returns after showing at most one dialog.
     */
    override fun closePage(proLayoutFrom: ProLayoutFrom) {
        if (proLayoutFrom == ProLayoutFrom.PAGE) {
            // Page不再显示付费弹窗
            if (isPageLayoutShown) {
                super.closePage(proLayoutFrom)
                return
            }
            isPageLayoutShown = true

            if (getFromPageName() == "ads_banner") {
                // 0 means the ad-free dialog has never been shown. The dialog can show again only
                // while today equals the stored day, because this branch writes back the same day.
                val curTime = CalendarDates.getDateCode(System.currentTimeMillis())
                if (curTime == SharedPrefUtils.getAdFreeDialogDay() || SharedPrefUtils.getAdFreeDialogDay() == 0) {
                    SharedPrefUtils.setAdFreeDialogDay(CalendarDates.getDateCode(System.currentTimeMillis()))
                    showRetainDialog("adfree")
                    return
                }
            }
            // normal页面第一次进入时，优先展示特价停留弹窗
            if (getProPageName() == "normal") {
                // The count is already increased in onCreate, so 1 means the first counted visit
                // to the normal page. In that case the page closes here even when the special
                // offer is unavailable, and the later normal and timer checks are skipped.
                if (SharedPrefUtils.getNormalProShowCount() == 1 && !BillingManager.isVip() &&
                    !SharedPrefUtils.getBoolean("specialPriceStay")) {
                    if (BillingManager.hasSubsPriceByTag("calendar_subscription_annual.v2",
                            "subscription-annual-v1", "first-year-special")) {
                        // 记录特殊用户，停留弹窗弹出
                        showRetainDialog("normalStaySpecial")
                        return
                    }
                    super.closePage(proLayoutFrom)
                    return
                }
            }
            if (getProPageName() == "normal") {
                // The pending flag is cleared before the dialog is shown, so this dialog appears
                // once while the flag stays false. Timeline entries never count and never get it.
                if (SharedPrefUtils.getUsageDays() < 60L && getFromPageName() != "timeline" &&
                    SharedPrefUtils.getNormalProShowCount() >= 2 && SharedPrefUtils.isNormalStayPending()) {
                    SharedPrefUtils.setNormalStayPending(false)
                    showRetainDialog("normalStay")
                    return
                }
            }

            // 判断是否是 timer，timerStayFirst 为第一个弹窗，timerStaySecond 为第二个弹窗
            if (getProPageName() != "timer" && getProPageName() != "2ndtimer") {
                super.closePage(proLayoutFrom)
                return
            }
            // The first close shows the free-trial dialog and the next close shows the first-month
            // dialog. Each flag is cleared before its dialog shows, so each one appears at most
            // once while its flag stays false.
            if (SharedPrefUtils.isTimerStayFirstPending()) {
                SharedPrefUtils.setTimerStayFirstPending(false)
                showRetainDialog("timerStayFirst")
                return
            }
            // 弹出第一个月的优惠
            if (SharedPrefUtils.isTimerStaySecondPending()) {
                SharedPrefUtils.setTimerStaySecondPending(false)
                showRetainDialog("timerStaySecond")
                return
            }
            super.closePage(proLayoutFrom)
            return
        } else if (proLayoutFrom == ProLayoutFrom.RETAINIALOG) {
            // 延迟关闭当前页面
            val rootView = viewHolder?.itemView
            if (rootView != null) {
                rootView.post {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
            return
        }

        super.closePage(proLayoutFrom)
    }

    override fun getOtpProductId(): String {
        return "calendar_otp_v01"
    }

    override fun finish() {
        super.finish()
        // 按需关闭退出动画
        if (intent.getBooleanExtra("vip_cancel_activity_anim", false)) {
            overridePendingTransition(0, 0)
        }
    }

    override fun getProPageName(): String {
        return proPageName
    }

    override fun getYearBasePlanId(): String {
        return "subscription-annual-v1"
    }

    override fun getYearOfferTag(): String? {
        // KR plans buy the year plan without an offer tag.
        if (isKrPlan()) return null
        return super.getYearOfferTag()
    }

    override fun onBackPressed() {
        // The first back press goes through closePage so a retain dialog can be offered.
        if (!isPageLayoutShown) {
            closePage(ProLayoutFrom.PAGE)
            return
        }

        super.onBackPressed()
    }

    /**
     * Plans are loaded before super.onCreate, so planState and subscriptionInfo are already
     * resolved if the base setup reads them. If the month SKU details are not loaded yet,
     * loadMonthPlans returns early and both keep their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        loadMonthPlans()
        subscriptionInfo = planState.resolveProduct(subscriptionInfo)
        super.onCreate(savedInstanceState)

        SharedPrefUtils.setProPending(false)

        // Alarm entries pass false to setupBanner and open the details straight away further down.
        isAlarmEntry = getFromPageName() == "alarm" || getFromPageName() == "task_alarm"

        // normal页面计数，timeline入口不计入
        if (getProPageName() == "normal" && getFromPageName() != "timeline")
            SharedPrefUtils.setNormalProShowCount(SharedPrefUtils.getNormalProShowCount() + 1)
        getProRootLayout()?.let { proSkuLayout ->
            val planFeatures = ProLayoutConfig.getFeatures(true)
            proSkuLayout.setupProData(planFeatures, ProLayoutConfig.getComments())
            val adapter = FeatureBannerAdapter(planFeatures)
            setBanner(
                proSkuLayout.setupBanner(
                    adapter,
                    CircleAnimIndicator(proSkuLayout.context),
                    !isAlarmEntry
                )
            )
            getBanner()?.addOnPageChangeListener(PageChangeListener())
            adapter.setOnBannerListener { data, _ ->
                if (data is PageLayout && data.currentPage == 2) {
                    getBanner()?.stop()
                    showProDetail()
                }
            }

            // 底部按钮图标文字设置
            val colorPrimary: ColorStateList = SkinHelper.getColorStateListFromSkin(this@ProActivityTimerFirst, "[selected:black-30,normal:text-30]")
            val colorSecondary: ColorStateList = SkinHelper.getColorStateListFromSkin(this@ProActivityTimerFirst, "[selected:black-60,normal:text-60]")
            val colorTertiary: ColorStateList = SkinHelper.getColorStateListFromSkin(this@ProActivityTimerFirst, "[selected:black-87,normal:text-87]")

            // 设置sku数据显示
            proSkuLayout.skuLayoutMap
                .entries
                .forEach {
                    it.value.setTextColorStateAt(R.id.pro_sku_month_title, colorSecondary)
                    it.value.setTextColorStateAt(R.id.pro_sku_ad_title, colorSecondary)
                    it.value.setTextColorStateAt(R.id.pro_sku_year_title, colorSecondary)
                    it.value.setTextColorStateAt(R.id.pro_sku_onetime_title, colorSecondary)

                    // 默认颜色设置也不同
                    it.value.setTextColorStateAt(R.id.pro_sku_month_price, colorTertiary)
                    it.value.setTextColorStateAt(R.id.pro_sku_year_price, colorTertiary)
                    it.value.setTextColorStateAt(R.id.pro_sku_onetime_price, colorTertiary)
                    it.value.setTextColorStateAt(R.id.pro_sku_ad_price, colorTertiary)
                    it.value.setTextColorStateAt(R.id.pro_sku_onetime_price_full_thru, colorPrimary)
                    it.value.setTextColorStateAt(R.id.pro_sku_year_price_full_thru, colorPrimary)

                    if (getProPageName() == "normal") {
                        // On the normal page only SKU layouts 0 and 3 are shown.
                        when (it.key) {
                            0, 3 -> it.value.itemView.visibility = View.VISIBLE
                            1, 2 -> it.value.itemView.visibility = View.GONE
                        }
                        if (it.value.itemView is HorizontalScrollView) {
                            // Posted so the scroll view has its content width before it scrolls to
                            // the right end.
                            it.value.itemView.post {
                                (it.value.itemView as HorizontalScrollView).fullScroll(View.FOCUS_RIGHT)
                            }
                        }
                    }
                }
            // 更新显示状态
            proSkuLayout.updateSkuState(selectedPlanIndex, false)
            proSkuLayout.skuClickListener = ItemClickListener { type, _ -> onSkuLayoutChanged(proSkuLayout, type as? String) }
        }

        viewHolder?.let {
            if (DensityUtils.isTablet(this)) {
                val tabletPadding = DensityUtils.dp2px(100)
                it.setPaddingAt(R.id.pro_content_scroll, tabletPadding, 0, tabletPadding, 0)
            }

            val proBanner = it.findView(R.id.pro_feature_banner) as Banner<*, *>
            proBanner.setIntercept(false)

            val string: String
            if (BillingManager.isVip()) {
                it.setVisibleAt(R.id.pro_continue_layout, true)
                string = it.getString2(R.string.pro_already_buy_title)
                it.setVisibleAt(R.id.tv_pro_tip, false)
                if (BillingManager.isMonthVip()) {
                    it.setTextResLeaveVisibilityAt(R.id.pro_normal_tip, R.string.pro_already_buy_month_plan)
                }
            } else {
                it.setVisibleAt(R.id.tv_pro_tip, true)
                string = it.getString2(R.string.mine_upgrade_pro)
                it.setVisibleAt(R.id.pro_continue_layout, true)
            }
            it.setTextLeaveVisibilityAt(R.id.pro_normal_title, string)

            // 显示整体版本的权益内容信息
            it.setVisibleAt(R.id.version_benefits, true)
            val privilegeAdapter = PrivilegeAdapter(this)
            (it.findView(R.id.rv_benefits) as RecyclerView).adapter = privilegeAdapter
            privilegeAdapter.setItems(ProLayoutConfig.getBenefits())

            // The details area is 3.5 lines tall, rounded up. Example: a lineHeight of 20px gives
            // 70px.
            it.setHeightAt(R.id.pro_details_scroll,
                Math.ceil(((it.findView(R.id.pro_details) as TextView).lineHeight * 3.5f).toDouble()).toInt(), false)

            // 设置特殊字体
            it.setTextColorSkin(R.id.pro_details, "text-38")
            (it.findView(R.id.pro_details) as TextView?)?.typeface = resources.getFont(R.font.roboto_regular)
        }

        // 闹钟入口直接展示
        if (isAlarmEntry)
            showProDetail()

        viewHolder?.let { holder ->
            customProPage()
            holder.setVisibleAt(R.id.view_place_random2, true)

            getProRootLayout()?.let { layout ->
                refreshSkuDesc()
                // 获取点击的定价类型
                layout.skuClickListener = ItemClickListener { type, _ -> onSkuTypeChanged(type as? String) }

                layout.skuLayoutMap.values
                    .forEach {
                        // 设置popular
                        it.setTextLeaveVisibilityAt(R.id.pro_sku_month_save, holder.getString2(R.string.general_popular))
                    }
            }
        }
    }

    /**
     * "ad" is not mapped here, so it leaves the selected index unchanged.
     */
    private fun onSkuTypeChanged(type: String?) {
        when (type) {
            "month" -> selectedPlanIndex = 0
            "year" -> selectedPlanIndex = 1
            "otp" -> selectedPlanIndex = 2
        }

        refreshSkuDesc()
    }

    /**
     * "ad" sets -1, which onContinueClick ignores. An unknown type keeps the current selection.
     */
    private fun onSkuLayoutChanged(layout: ProRootLayout, type: String?) {
        when (type) {
            "month" -> selectedPlanIndex = 0
            "year" -> selectedPlanIndex = 1
            "otp" -> selectedPlanIndex = 2
            "ad" -> selectedPlanIndex = -1
        }

        layout.updateSkuState(selectedPlanIndex, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The repeating animation is cancelled in onStop, which leaves it not started. Here it is
        // restarted when the activity comes back.
        if (animatorSet != null && !animatorSet!!.isStarted) {
            animatorSet?.start()
        }
    }

    override fun onStop() {
        super.onStop()
        animatorSet?.cancel()
    }

    override fun onContinueClick(proLayoutFrom: ProLayoutFrom) {
        when (selectedPlanIndex) {
            // The month plan is bought with its offer tag and base plan from the current plan
            // state.
            0 -> purchaseWithPlan(subscriptionInfo, true)
            1 -> launchPurchase(getYearProductId(), false, getYearOfferTag())
            2 -> launchPurchase(getOtpProductId(), false)
        }
    }

    fun refreshSkuDesc() {
        viewHolder?.let {
            getProRootLayout()?.updateSkuState(selectedPlanIndex)
            // The one-time plan (2) gets no icon and is not start-constrained. The month plan (0)
            // is not end-constrained. 0 is ConstraintLayout's parent id.
            val resId = if (selectedPlanIndex == 2) null else ContextCompat.getDrawable(this@ProActivityTimerFirst, R.drawable.ic_safe)
            val tvDesc = it.findView(R.id.pro_sku_desc) as TextView
            tvDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, null, null, null)
            val params = tvDesc.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = if (selectedPlanIndex != 2) 0 else ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = if (selectedPlanIndex != 0) 0 else ConstraintLayout.LayoutParams.UNSET
            tvDesc.layoutParams = params
            (it.findView(R.id.pro_sku_desc1) as TextView?)?.also { desc1 ->
                desc1.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, null, null, null)
                val params1 = desc1.layoutParams as ConstraintLayout.LayoutParams
                params1.startToStart = if (selectedPlanIndex != 2) 0 else ConstraintLayout.LayoutParams.UNSET
                params1.endToEnd = if (selectedPlanIndex == 0) ConstraintLayout.LayoutParams.UNSET else 0
                desc1.layoutParams = params1
            }
            // The else branch covers both the year plan (1) and -1.
            val descRes = when (selectedPlanIndex) {
                0 -> R.string.pro_sku_month_desc
                2 -> R.string.pro_sku_otp_desc
                else -> if (isKrPlan()) R.string.phrase_bast_value_cancel_anytime else R.string.pro_sku_year_desc
            }
            it.setTextResAt(R.id.pro_sku_desc, descRes)
            it.setTextResAt(R.id.pro_sku_desc1, descRes)
            when (selectedPlanIndex) {
                0 -> {
                    it.setTextResAt(R.id.pro_continue_text, R.string.general_get_now)
                    PriceViewUtils.setTextInfo(it, R.id.pro_details, getString(R.string.pro_details_month, getMonthSkuPrice())) {
                        monthPriceDebug(subscriptionInfo)
                    }
                }
                2 -> {
                    it.setTextResAt(R.id.pro_continue_text, R.string.general_continue)
                    it.setTextResAt(R.id.pro_details, R.string.pro_details_onetime)
                }
                else -> {
                    it.setTextResAt(R.id.pro_continue_text, R.string.new_user_off_now)
                    it.setTextResAt(R.id.pro_details, R.string.pro_details)
                }
            }
        }
    }

    companion object
}
