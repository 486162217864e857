package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.BaseProActivity
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import caldav.SkinManager
import com.lorberio.resimpl.skin.data.SkinEntry
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.PromptDialogManager as AppStateUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.PriceViewUtils
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import qb.ProLayoutConfig
import intent.DensityUtils
import java.util.Timer
import listener.ItemClickListener
import java.util.TimerTask

/**
 * The layout and page name can be replaced by subclasses; the defaults are the "first" page.
 */
open class ProActivityFirst(
    private val layoutRes: Int = R.layout.activity_pro_first,
    private val proPageName: String = "first"
) : BaseProActivity() {
    private var brSpecialOffer = false
    private var isFreeTrialEligible = false
    private var hasContinued = false // 是否点击过Continue按钮
    private var returnedAfterContinue = false // 是否在点击Continue后返回过页面
    private var pulseAnimator: AnimatorSet? = null
    private var lastSkuType: String? = null
    /**
     * True means the next startPurchase shows the buy dialog before purchasing.
     */
    private var showBuyAnimation = true
    /**
     * A title plus up to four lines for the buy dialog; a blank desc4 hides the fourth row.
     */
    data class DialogContent(
        val title: String,
        val desc1: String,
        val desc2: String,
        val desc3: String,
        val desc4: String
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Set before super.onCreate so the flag is ready for any base setup. The free-tip branch
         * below and updatePriceViews both read it.
         */
        isFreeTrialEligible = BillingManager.hasSubsPriceByTag(
            getYearProductId(),
            getYearBasePlanId(),
            "yearly-freetrial"
        )
        super.onCreate(savedInstanceState)

        viewHolder?.apply {
            // 宽屏时增大左右边距
            if (DensityUtils.isWideScreen(this@ProActivityFirst)) {
                val margin = DensityUtils.dpToPx(100)
                setPaddingAt(
                    R.id.pro_content_scroll,
                    margin,
                    0,
                    margin,
                    0
                )
            }

            // Limits the details box to three lines; a 40 px line height gives 120 px.
            val scrollHeight = Math.ceil((findView(R.id.pro_details) as TextView).lineHeight * 3.0)
                .toInt()
            setHeightAt(R.id.pro_details_scroll, scrollHeight, false)
            if (isFreeTrialEligible) {
                setHeightAt(R.id.pro_operation, DensityUtils.dpToPx(24), false)
                setTextOrGoneAt(R.id.pro_free_tip, getString2(R.string.no_payment_today))
            } else {
                setVisibleAt(R.id.pro_free_tip, false)
            }

            getProRootLayout()?.setupProData(
                ProLayoutConfig.getFeaturePreviews(),
                ProLayoutConfig.getComments(),
                0.8f
            )

            // brSpecialOffer stays false until this runs. getMonthOfferId and updatePriceViews
            // read it.
            applyBrazilOffer()

            setClickListenerAt(
                R.id.pro_close_test
            ) {
                onCloseClick(ProLayoutFrom.PAGE)
            }
        }

        getProRootLayout()?.featureClickListener = ItemClickListener { _, position ->
            DataReportUtils.reportEventDetail(
                "fo_vip_main_funclist_click",
                "detail",
                getFeatureName(position)
            )
            openProDetail(
                "fromfirst",
                null,
                null,
                position
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A successful result from the detail page leaves this page the same way as
                    // back.
                    onBackPressed()
                }
            }
        }
        bindFaqItem(
            R.id.pro_first_faq_free,
            R.string.pro_first_faq_free_question,
            R.string.pro_first_faq_free_answer
        )
        bindFaqItem(
            R.id.pro_first_faq_paid,
            R.string.pro_first_faq_paid_question,
            R.string.pro_first_faq_paid_answer
        )
        bindFaqItem(
            R.id.pro_first_faq_trial,
            R.string.pro_first_faq_trial_question,
            R.string.pro_first_faq_trial_answer
        )
        startContinueButtonPulse()
    }

    /**
     * Positions 0..7 follow the feature list order; any other position gives null.
     */
    private fun getFeatureName(index: Int): String? =
        when (index) {
            0 -> "1EnhancedAlarmReminder"
            1 -> "2AdvancedWidgets"
            2 -> "3ExquisiteThemes"
            3 -> "4Countdown"
            4 -> "5FullCustomization"
            5 -> "6MultipleAttachments"
            6 -> "7AutoSync"
            7 -> "8NoMoreAds"
            else -> null
        }

    /**
     * Back always opens MainActivity with from_fo = true and finishes. Unlike onCloseClick, it
     * reports no close events.
     */
    override fun onBackPressed() {
        launchClassWithCallback(MainActivity::class.java) { builder ->
            builder.putBoolean("from_fo", true)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // 检查是否是点击Continue后返回
        if (hasContinued) {
            // Any resume after a purchase start, such as coming back from the billing flow, sets
            // this. Neither flag is ever reset while this activity lives.
            returnedAfterContinue = true
            DataReportUtils.reportEvent("fo_vip_show_contiback")
        }

        // 恢复动画（如果被暂停的话）
        if (pulseAnimator != null && !pulseAnimator!!.isStarted) {
            pulseAnimator?.start()
        }
    }

    override fun onStop() {
        super.onStop()
        // 暂停动画
        pulseAnimator?.cancel()
    }

    override fun onPurchaseStart(productId: String, isOneTime: Boolean) {
        super.onPurchaseStart(productId, isOneTime)
        // Because hasContinued is set first, the "_contiback" checks in this method depend only on
        // returnedAfterContinue. On the first Continue of a visit that is still false.
        hasContinued = true
        DataReportUtils.reportEvent("fo_vip_continue")
        if (hasContinued && returnedAfterContinue) {
            DataReportUtils.reportEvent("fo_vip_continue_contiback")
        }
        DataReportUtils.reportEventDetail(
            "fo_vip_detail",
            "detail",
            "fo_vip_${ShareFeedbackUtils.getCountryCode()?.lowercase() ?: ""}_continue_total"
        )
        DataReportUtils.reportEventWithValue("fo_vip_continue", SharedPrefUtils.getUserType())

        // 存储SKU类型
        val skuType = buildSkuType(productId)
        DataReportUtils.reportEvent("fo_vip_continue_$skuType")
        if (hasContinued && returnedAfterContinue) {
            DataReportUtils.reportEvent("fo_vip_continue_${skuType}_contiback")
        }
        DataReportUtils.reportEventDetail(
            "fo_vip_detail",
            "detail",
            "fo_vip_${ShareFeedbackUtils.getCountryCode()?.lowercase() ?: ""}_continue_$skuType"
        )
        lastSkuType = buildSkuType(skuType, isOneTime)
    }

    override fun onPageShow() {
        super.onPageShow()
        // The interval guard is marked only when the page was opened from "fo".
        if (getFromPageName() == "fo") {
            AppStateUtils.getIntervalGuard().markShown()
        }
        DataReportUtils.reportEvent("fo_vip_show")
        DataReportUtils.reportEventOnce("fo_vip_show")
        DataReportUtils.reportEventDetail(
            "fo_vip_detail",
            "detail",
            "fo_vip_${ShareFeedbackUtils.getCountryCode()?.lowercase() ?: ""}_show"
        )
        DataReportUtils.reportEventWithValue("fo_vip_show", SharedPrefUtils.getUserType())
    }

    override fun onMonthSkuClick(index: Int) {
        buyProduct(getMonthProductId(), true, getMonthOfferId())
    }

    override fun onOtpSkuClick(index: Int) {
        buyProduct(getOtpProductId(), true)
    }

    override fun onYearSkuClick(index: Int) {
        buyProduct(getYearProductId(), true, getYearOfferId())
    }

    override fun getMonthOfferId(): String {
        // The Brazil offer replaces the month offer id; otherwise the base choice is kept.
        return if (brSpecialOffer) {
            "firstmonth-specialv1"
        } else {
            super.getMonthOfferId()
        }
    }

    override fun getYearProductId(): String {
        return "calendar_subscription_annual.v2"
    }

    override fun getOtpProductId(): String {
        return "calendar_otp_v01"
    }

    override fun getPageName(): String {
        return proPageName
    }

    override fun getYearBasePlanId(): String {
        return "subscription-annual-v1"
    }

    override fun getYearOfferId(): String {
        return "yearly-freetrial"
    }

    override fun getMonthBasePlanIds(): List<String> {
        return arrayListOf(
            "subscription-month-v2",
            "subscription-month-v1"
        )
    }

    override fun isProPage() = true

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun onContinueClick(proLayoutFrom: ProLayoutFrom) {
        buyProduct(getYearProductId(), false, getYearOfferId())
    }

    override fun onCloseClick(proLayoutFrom: ProLayoutFrom) {
        launchClassWithCallback(MainActivity::class.java) { builder ->
            builder.putBoolean("from_fo", true)
        }
        
        DataReportUtils.reportEvent("fo_vip_close")
        if (hasContinued && returnedAfterContinue) {
            DataReportUtils.reportEvent("fo_vip_close_contiback")
        }
        DataReportUtils.reportEventWithValue("fo_vip_close", SharedPrefUtils.getUserType())
        finish()
    }

    override fun onToolbarBackClick(toolbar: SkinToolbar?) {
        onBackPressed()
    }

    override fun getSkinEntry(): SkinEntry {
        val skin = SkinManager.getSkin().createLightSkin()
        skin.chBg = "#F5F8FF"
        return skin
    }

    override fun updatePriceViews() {
        super.updatePriceViews()
        val skuInfo = getSkuPriceInfo()
        // The "hot" label on the one-time SKU appears only for TWD prices; otherwise it is empty.
        skuInfo.oneTimePopular = if (skuInfo.priceCurrentCode == "TWD") {
            getString(R.string.general_hot)
        } else {
            ""
        }
        viewHolder?.let { holder ->
            val detailsRes = if (isFreeTrialEligible) {
                R.string.pro_details_first_try_free
            } else {
                R.string.pro_details_first_no_free
            }
            PriceViewUtils.setTextInfo(
                holder,
                R.id.pro_details,
                getString(detailsRes, skuInfo.priceYear)
            ) {
                getPriceText(getSkuByType("year"), "priceYear")
            }
        }
        if (isFreeTrialEligible) {
            // The page's Continue text changes only for trial-eligible users.
            skuInfo.continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.pro_free_title)
        }

        // SKU rows are keyed by int. Without the offer only even keys show; with it only odd keys
        // show. For keys 0..3 that is 0,2 versus 1,3.
        if (!brSpecialOffer) {
            getProRootLayout()?.skuLayoutMap?.forEach {
                it.value.itemView.visibility = if (it.key % 2 == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            // Overwritten when the offer applies. The annual buy dialog later uses this as its
            // fourth line.
            skuInfo.saveYearByMonth = getString(
                if (isFreeTrialEligible) {
                    R.string.pro_year_free_title
                } else {
                    R.string.pro_best_value
                }
            )
            getProRootLayout()?.skuLayoutMap?.forEach {
                it.value.setTextLeaveVisibilityAt(
                    R.id.pro_sku_month_save,
                    getString(R.string.general_popular)
                )
                it.value.itemView.visibility = if (it.key % 2 != 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    override fun onPurchaseSuccess(productIds: List<String>) {
        super.onPurchaseSuccess(productIds)

        DataReportUtils.reportEvent("fo_vip_success")
        if (hasContinued && returnedAfterContinue) {
            DataReportUtils.reportEvent("fo_vip_success_contiback")
        }
        DataReportUtils.reportEventDetail(
            "fo_vip_detail",
            "detail",
            "fo_vip_${ShareFeedbackUtils.getCountryCode()?.lowercase() ?: ""}_success_total"
        )
        DataReportUtils.reportEventWithValue("fo_vip_success", SharedPrefUtils.getUserType())

        val successSkuType = resolveSkuType(productIds)
        DataReportUtils.reportEvent("fo_vip_success_$successSkuType")
        if (hasContinued && returnedAfterContinue) {
            DataReportUtils.reportEvent("fo_vip_success_${successSkuType}_contiback")
        }
        DataReportUtils.reportEventDetail(
            "fo_vip_detail",
            "detail",
            "fo_vip_${ShareFeedbackUtils.getCountryCode()?.lowercase() ?: ""}_success_$successSkuType"
        )
    }

    /**
     * Returns silently when the layout lacks this item. Each item starts collapsed.
     */
    private fun bindFaqItem(viewId: Int, questionRes: Int, answerRes: Int) {
        val item = findViewById<View>(viewId) ?: return
        val header = item.findViewById<View>(R.id.pro_first_faq_header)
        val content = item.findViewById<View>(R.id.pro_first_faq_body)
        val arrow = item.findViewById<View>(R.id.pro_first_faq_arrow)
        item.findViewById<TextView>(R.id.pro_first_faq_question).setText(questionRes)
        item.findViewById<TextView>(R.id.pro_first_faq_answer).setText(answerRes)
        header.contentDescription = getString(questionRes)
        header.setOnClickListener {
            // Tapping expands when the body is hidden and collapses otherwise.
            val expanded = content.visibility != View.VISIBLE
            setFaqExpanded(content, arrow, header, expanded)
        }
        setFaqExpanded(content, arrow, header, false)
    }

    private fun setFaqExpanded(content: View, arrow: View, header: View, expanded: Boolean) {
        content.visibility = if (expanded) View.VISIBLE else View.GONE
        // The arrow points one way at -90° when expanded and the other way at 90° when collapsed.
        arrow.rotation = if (expanded) -90f else 90f
        
        // 只保留与当前状态相反的无障碍操作
        val availableAction = if (expanded) {
            AccessibilityActionCompat.ACTION_COLLAPSE
        } else {
            AccessibilityActionCompat.ACTION_EXPAND
        }
        val removedAction = if (expanded) {
            AccessibilityActionCompat.ACTION_EXPAND
        } else {
            AccessibilityActionCompat.ACTION_COLLAPSE
        }
        
        // Only the action opposite to the current state is kept, so a screen reader offers just
        // expand or just collapse.
        ViewCompat.removeAccessibilityAction(header, removedAction.id)
        
        // The action routes through performClick, so accessibility and taps share one toggle path.
        ViewCompat.replaceAccessibilityAction(header, availableAction, null) { _, _ ->
            header.performClick()
        }
    }

    /**
     * Needs a country code starting with "br", in any case. It also needs the month product to
     * carry the "firstmonth-specialv1" offer on base plan "subscription-month-v1". This only ever
     * sets the flag true.
     */
    open fun applyBrazilOffer() {
        val isBrazilQualified = ShareFeedbackUtils.getCountryCode()
            ?.startsWith("br", true) == true &&
                BillingManager.hasSubsPriceByTag(
                    getMonthProductId(),
                    "subscription-month-v1",
                    "firstmonth-specialv1"
                )

        if (isBrazilQualified) {
            brSpecialOffer = true
        }
    }

    override fun startPurchase(productId: String, isOneTime: Boolean, offerId: String?, purchaseTag: String?) {
        // Nothing happens if the one-time product is owned. Nothing happens either if an annual or
        // monthly product is requested while the annual subscription is active.
        if (BillingManager.isOtpPurchased || (BillingManager.hasAnnualOrMonthSku(productId) && BillingManager.isAnnualSubActive)) {
            return
        }
        
        // 无网络时不展示动画
        if (showBuyAnimation && NetworkMonitor.isNetworkAvailable()) {
            showBuyAnimationDialog(productId, isOneTime, offerId)
            return
        }
        
        // 动画展示完后真正开始购买
        showBuyAnimation = true
        super.startPurchase(productId, isOneTime, offerId, purchaseTag)
    }

    /**
     * One-time purchases return the raw type. Subscriptions are prefixed by the shown SKU layout
     * index: for "year", 1 gives "bottom_year" and -2 gives "nosku_year". Any other index gives
     * null.
     */
    fun buildSkuType(skuType: String, isOneTime: Boolean): String? {
        if (isOneTime) {
            return skuType
        }
        return when (getProRootLayout()?.getSkuLayoutShowIndex()) {
            0 -> "top_$skuType"
            1 -> "bottom_$skuType"
            -2 -> "nosku_$skuType"
            else -> null
        }
    }

    private fun startContinueButtonPulse() {
        // Scale runs 1.05 to 0.95 over 600 ms and reverses forever, so one full pulse takes 1.2 s.
        val continueLayout = viewHolder?.findView(R.id.pro_continue_layout) as ConstraintLayout?

        val scaleXAnimator = ObjectAnimator.ofFloat(continueLayout, "scaleX", 1.05f, 0.95f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }

        val scaleYAnimator = ObjectAnimator.ofFloat(continueLayout, "scaleY", 1.05f, 0.95f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }

        pulseAnimator = AnimatorSet().apply {
            playTogether(scaleXAnimator, scaleYAnimator)
        }

        pulseAnimator?.start()
    }

    private fun showBuyAnimationDialog(productId: String, isOneTime: Boolean, offerId: String?) {
        // Created outside the listener so onShow can cancel what onCreated started.
        val animatorSet = AnimatorSet()
        DialogUtils.newBottomSheetBuilder(this, R.id.cl_bottom)
            .setLayout(R.layout.dialog_buy_animation)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder) {
                    viewHolder.setVisibleAt(R.id.ll_animate1, true)
                    
                    // 根据productId修改文案
                    val content = buildBuyAnimationContent(productId)
                    val title = content.title
                    val desc1 = content.desc1
                    val desc2 = content.desc2
                    val desc3 = content.desc3
                    val desc4 = content.desc4
                    
                    viewHolder.setTextOrGoneAt(R.id.tv_title, title)
                    viewHolder.setTextOrGoneAt(R.id.tv_copywriter1, desc1)
                    viewHolder.setTextOrGoneAt(R.id.tv_copywriter2, desc2)
                    viewHolder.setTextOrGoneAt(R.id.tv_copywriter3, desc3)
                    viewHolder.setTextOrGoneAt(R.id.tv_copywriter4, desc4)
                    
                    // 根据desc4是否为空字符串控制文案展示
                    val shouldShowDesc4 = desc4.isNotBlank()
                    
                    // 控制第4个文案的显示
                    viewHolder.setVisibleAt(R.id.ll_copywriter4, shouldShowDesc4)
                    
                    if (isAnimatorEnabled()) {
                        playCopywriterAnimation(viewHolder, animatorSet, alertDialog, shouldShowDesc4)
                    } else {
                        // 如果动画关闭，直接显示所有文案
                        (viewHolder.findView(R.id.ll_copywriter1) as LinearLayout).alpha = 1f
                        (viewHolder.findView(R.id.ll_copywriter2) as LinearLayout).alpha = 1f
                        (viewHolder.findView(R.id.ll_copywriter3) as LinearLayout).alpha = 1f
                        if (shouldShowDesc4) {
                            (viewHolder.findView(R.id.ll_copywriter4) as LinearLayout).alpha = 1f
                        }
                        // With animations off, the dialog closes 1.5 s after creation, the same as
                        // the four-row animation time.
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                alertDialog.dismiss()
                            }
                        }, 1500L)
                    }
                }

                override fun onShow(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    showBuyAnimation = false
                    // If the copy animation started in onCreated, it is cancelled here.
                    // AnimatorSet.cancel() also calls onAnimationEnd, so the 1 s dismiss timer
                    // still runs.
                    if (animatorSet.isRunning) {
                        animatorSet.cancel()
                    }
                    super.onShow(alertDialog, baseViewHolder)
                    buyProduct(productId, isOneTime, offerId)
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    viewHolder: ViewHelperHolder,
                    position: Int
                ) {

                }
            })
            .show()
    }

    fun buildBuyAnimationContent(productId: String): DialogContent {
        return when {
            BillingManager.hasAnnualSku(productId) -> {
                // The fourth line shows only when the yearly free-trial offer is available.
                // Otherwise desc4 stays blank and its row is hidden.
                val needShowAnnual = BillingManager.hasSubsPriceByTag(getYearProductId(), getYearBasePlanId(), getYearOfferId())
                if (needShowAnnual) {
                    DialogContent(
                        title = getString(R.string.buy_animation_title1),
                        desc1 = getString(R.string.buy_animation_desc1),
                        desc2 = getString(R.string.free_trial_3_days),
                        desc3 = getString(R.string.pro_cancel_tip),
                        desc4 = getSkuPriceInfo().saveYearByMonth
                    )
                } else {
                    DialogContent(
                        title = getString(R.string.buy_animation_title1),
                        desc1 = getString(R.string.buy_animation_desc1),
                        desc2 = getString(R.string.free_trial_3_days),
                        desc3 = getString(R.string.pro_cancel_tip),
                        desc4 = ""
                    )
                }
            }

            BillingManager.hasMonthSku(productId) -> {
                DialogContent(
                    title = getString(R.string.buy_animation_title2),
                    desc1 = getString(R.string.buy_animation_desc4),
                    desc2 = getString(R.string.pro_cancel_tip),
                    desc3 = getString(R.string.buy_animation_desc3),
                    desc4 = ""
                )
            }

            BillingManager.hasOtpSku(productId) -> {
                DialogContent(
                    title = getString(R.string.buy_animation_title3),
                    desc1 = getString(R.string.buy_animation_desc5),
                    desc2 = getString(R.string.buy_animation_desc6),
                    desc3 = getString(R.string.buy_animation_desc3),
                    desc4 = ""
                )
            }

            else -> {
                // Unknown product: every line is empty, and blank desc4 hides the fourth row.
                DialogContent(
                    title = "",
                    desc1 = "",
                    desc2 = "",
                    desc3 = "",
                    desc4 = "",
                )
            }
        }
    }

    fun isAnimatorEnabled(): Boolean {
        // An animator duration scale of 0 means system animations are off; the default is 1 if the
        // setting is absent.
        val scale = Settings.System.getFloat(
            contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        )
        return scale > 0f
    }

    fun playCopywriterAnimation(
        baseViewHolder: ViewHelperHolder,
        animatorSet: AnimatorSet,
        alertDialog: AppCompatDialog,
        shouldShowDesc4: Boolean
    ) {
        // Each row starts 100 dp to the left and slides to 0 while fading in.
        val translationX = DensityUtils.dpToPxFloat(-100f)
        val animator1 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter1), "alpha", 0f, 1f)
        val animator2 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter2), "alpha", 0f, 1f)
        val animator3 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter3), "alpha", 0f, 1f)
        val animator4 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter4), "alpha", 0f, 1f)

        val translationAnimator1 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter1), "translationX", translationX, 0f)
        val translationAnimator2 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter2), "translationX", translationX, 0f)
        val translationAnimator3 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter3), "translationX", translationX, 0f)
        val translationAnimator4 = ObjectAnimator.ofFloat(baseViewHolder.findView(R.id.ll_copywriter4), "translationX", translationX, 0f)

        // Rows appear one after another: 1, then 2, then 3, then 4 if shown. The 1500/4 duration
        // applies to each child, so every row takes 375 ms. That gives 1500 ms total with four
        // rows and 1125 ms with three.
        animatorSet.play(animator1).with(translationAnimator1)
        animatorSet.play(animator2).with(translationAnimator2).after(animator1)
        animatorSet.play(animator3).with(translationAnimator3).after(animator2)
        if (shouldShowDesc4) {
            animatorSet.play(animator4).with(translationAnimator4).after(animator3)
        }
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 1500L / 4
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The dialog stays up 1 s after the last row finishes.
                val delay = 1000
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        alertDialog.dismiss()
                    }
                }, delay.toLong())
            }
        })
        animatorSet.start()
    }
}
