package com.ralrazo.aurora.activity.pro

import com.ralrazo.aurora.activity.BaseProActiveActivity
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.manager.ProManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.view.FlipLayout
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import com.ralrazo.aurora.pool.TimeUtils as CalendarDateUtils
import app.dialog.DialogHelper
import caldav.SkinManager
import app.recycler.ViewHelperHolder as BaseViewHolder

/**
 * Pro page for the promotion. It shows a live countdown only when the promotion ends today. The
 * first back press or continue on the page opens a retain dialog.
 */
class ProActivityHalloween(private val layoutId: Int = R.layout.activity_pro_halloween,
                           private val proPageName: String = "2024halloween"
    ) : BaseProActiveActivity() {

    override fun getLayoutId(): Int = layoutId

    override fun getProPageName(): String = proPageName

    /**
     * The dialog is stored in retainDialog so onBackPressed can tell whether it was ever shown or
     * is showing now.
     */
    private fun showRetainDialog() {
        retainDialog = DialogUtils.builder(this).setLayout(R.layout.pro_dialog_retain_halloween)
            .setTitle(R.string.pro_mid_year_retain_title)
            .setMessage(R.string.pro_retain_desc)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Cancelable is off, so back does nothing by itself. This dismisses the
                    // dialog, and returning true consumes the key.
                    dialog.dismiss()
                    true
                } else false
            }
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onShow(alertDialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    super.onShow(alertDialog, baseViewHolder)
                    baseViewHolder.setVisible(R.id.pro_continue_icon, true)
                    // Uses the same 67 percent label that configurePrices puts on the page.
                    baseViewHolder.setText(R.id.pro_continue_text, getString(R.string.save_percent, 67))
                    baseViewHolder.setTextColor(R.id.pro_continue_text, Color.parseColor("#FFFFFF"))
                    baseViewHolder.setImageTintColor(R.id.pro_continue_icon, Color.parseColor("#FFFFFF"))
                    baseViewHolder.setBackground(R.id.pro_continue_container, SkinHelper.getDrawable(this@ProActivityHalloween, "shape_rect_orientation:t2b_gradient:#FFA349:#FD7D00_corners:30"))
                    baseViewHolder.setOnClickListener(R.id.pro_continue_layout) {
                        setPurchaseSource("retain")
                        DialogHelper.dismissSafely(this@ProActivityHalloween, alertDialog)
                        startPurchase(getYearProductId(), true, getYearOfferId())
                    }
                    val continueLayout = baseViewHolder.findView(R.id.pro_continue_layout) as LinearLayout?
                    // 创建周期性变化的动画
                    val animatorX = ObjectAnimator.ofFloat(continueLayout, "scaleX", 1.05f, 0.95f)
                    // Each leg lasts 600 ms and REVERSE plays it back, so the scale runs 1.05 →
                    // 0.95 → 1.05 every 1200 ms.
                    animatorX.setDuration(600) // 动画持续时间
                    animatorX.setRepeatCount(ObjectAnimator.INFINITE) // 无限循环
                    animatorX.setRepeatMode(ObjectAnimator.REVERSE) // 往返播放

                    val animatorY = ObjectAnimator.ofFloat(continueLayout, "scaleY", 1.05f, 0.95f)
                    animatorY.setDuration(600) // 动画持续时间
                    animatorY.setRepeatCount(ObjectAnimator.INFINITE) // 无限循环
                    animatorY.setRepeatMode(ObjectAnimator.REVERSE) // 往返播放

                    // Kept in a field so onDialogDismiss can cancel it. With infinite repeats it
                    // would otherwise never stop.
                    pulseAnimatorSet = AnimatorSet()
                    pulseAnimatorSet?.playTogether(animatorX, animatorY)
                    pulseAnimatorSet?.start()
                }

                override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    pulseAnimatorSet?.cancel()
                    super.onDismiss(alertDialog, baseViewHolder)
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, type: Int) {
                    // Only action type 2 is routed as a retain-dialog action. Other types are
                    // ignored.
                    if (type == 2) {
                        onCloseClick(ProLayoutFrom.RETAINIALOG)
                    }
                }
            })
            .show()
    }

    private var retainDialog: AppCompatDialog? = null
    private var pulseAnimatorSet: AnimatorSet? = null
    private var flipHourTens: FlipLayout? = null
    private var flipHourOnes: FlipLayout? = null
    private var flipMinuteTens: FlipLayout? = null
    private var flipMinuteOnes: FlipLayout? = null
    private var flipSecondTens: FlipLayout? = null
    private var flipSecondOnes: FlipLayout? = null
    private var hourTens = 0
    private var hourOnes = 0
    private var minuteTens = 0
    private var minuteOnes = 0
    private var secondTens = 0
    private var secondOnes = 0
    lateinit var countDownTimer: CountDownTimer

    override fun getYearBasePlanId(): String = "subscription-annual-v2"
    override fun getYearOfferId(): String = "firstyear30offv2"
    override fun getOtpProductId(): String = "calendar_otp_v01"
    override fun getYearProductId(): String = "calendar_subscription_annual.v2"
    override fun getSkinEntry(): SkinEntry = SkinManager.getSkin().getCurrentSkinOrDefault()

    /**
     * Stays true until the retain dialog has been offered once. Both handleProLayout(PAGE) and
     * onBackPressed clear it, so the dialog appears at most once per page from those paths.
     */
    private var retainPending = true
    private var bestValueText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder?.apply {
            val targetTime = getEndMillis()
            // When the end is not today, a "Today - MMM d" range replaces the countdown.
            if (!CalendarDateUtils.isToday(targetTime)) {
                setText(R.id.pro_date, getString(R.string.general_today) + " - " +
                        CalendarDateUtils.formatDate(targetTime, "MMM d"))
                setVisible(R.id.pro_count_down_time, false)
            } else {
                setVisible(R.id.pro_date, false)
                setVisible(R.id.pro_limited_intro, false)
                setVisible(R.id.pro_count_down_time, true)
                startCountDown(targetTime)
            }
            // 继续按钮
            setTextColor(R.id.pro_continue_text, Color.parseColor("#FFFFFF"))
            setVisible(R.id.pro_continue_icon, true)
            setImageTint(R.id.pro_continue_icon, Color.parseColor("#FFFFFF"))
            setBackgroundSkin(R.id.pro_continue_container, "shape_rect_orientation:t2b_gradient:#FFA349:#FD7D00_corners:30")
        }
    }

    private fun startCountDown(targetTime: Long) {
        viewHolder?.apply {
            // Can be zero or negative if the end time has already passed. In that case no timer
            // starts.
            val limitTime = targetTime - System.currentTimeMillis()
            setTextRes(R.id.pro_normal_title, R.string.mine_upgrade_pro)

            flipHourTens = findView(R.id.flip_count_down_hour1) as FlipLayout?
            flipHourOnes = findView(R.id.flip_count_down_hour2) as FlipLayout?
            flipMinuteTens = findView(R.id.flip_count_down_min1) as FlipLayout?
            flipMinuteOnes = findView(R.id.flip_count_down_min2) as FlipLayout?
            flipSecondTens = findView(R.id.flip_count_down_sec1) as FlipLayout?
            flipSecondOnes = findView(R.id.flip_count_down_sec2) as FlipLayout?
            if (limitTime > 0) {
                // Example: 3,725,000 ms gives 3725 s, so the hours show as 0,1, the minutes as 0,2
                // and the seconds as 0,5. The hours stay under 24 because this runs only when the
                // end is today.
                val totalSec = limitTime / 1000
                hourTens = (totalSec / 3600 / 10).toInt()
                hourOnes = (totalSec / 3600 % 10).toInt()
                minuteTens = (totalSec / 60 % 60 / 10).toInt()
                minuteOnes = (totalSec / 60 % 60 % 10).toInt()
                secondTens = (totalSec % 60 / 10).toInt()
                secondOnes = (totalSec % 60 % 10).toInt()
                flipHourTens?.setValue(hourTens, 2, "Hour")
                flipHourOnes?.setValue(hourOnes, 4, "Hour")
                flipMinuteTens?.setValue(minuteTens, 6, "MINUTE")
                flipMinuteOnes?.setValue(minuteOnes, 9, "MINUTE")
                flipSecondTens?.setValue(secondTens, 6, "SECOND")
                flipSecondOnes?.setValue(secondOnes, 9, "SECOND")

                // countDownTimer is assigned only on this path. Reading it when limitTime was not
                // positive throws.
                countDownTimer = CountDownTicker(limitTime, this@ProActivityHalloween)
                countDownTimer.start()
            } else {
                updateFlipDigits(0)
            }
        }
    }

    override fun purchaseMonthly(skuposition: Int) {
        startPurchase("calendar_subscription_month.v1", true)
    }

    override fun purchaseOneTime(skuposition: Int) {
        startPurchase(getOtpProductId(), true)
    }

    override fun purchaseAnnual(skuposition: Int) {
        startPurchase(getYearProductId(), true, getYearOfferId())
    }

    override fun onProductsLoaded(productIds: List<String>, productId: String?, offerTag: String?) {
        super.onProductsLoaded(productIds, productId, offerTag)
    }

    override fun onContinueClick(proLayoutFrom: ProLayoutFrom) {
        // PAGE is reported as "direct". Every other source is reported as "retain".
        setPurchaseSource(if (proLayoutFrom == ProLayoutFrom.PAGE) "direct" else "retain")
        if (ProManager.preferOneTime()) {
            startPurchase(getOtpProductId(), false)
        } else {
            startPurchase(getYearProductId(), false, getYearOfferId())
        }
    }

    override fun updatePriceViews() {
        super.updatePriceViews()
        configurePrices()
        viewHolder?.run {
            setText(R.id.pro_sku_year_price_full_thru, getSkuPriceInfo().priceYearFull)
            setText(R.id.pro_sku_year_price_mo, getSkuPriceInfo().priceYearInMo)
            // bestValueText is empty until configurePrices has run.
            setText(R.id.pro_details, getString(R.string.pro_details_easter_active, getSkuPriceInfo().priceYear, bestValueText))
        }
    }

    override fun onCloseClick(proLayoutFrom: ProLayoutFrom) {
        when (proLayoutFrom) {
            ProLayoutFrom.PAGE -> {
                // The first continue on the page shows the retain dialog instead of starting the
                // default flow.
                if (retainPending) {
                    retainPending = false
                    showRetainDialog()
                } else {
                    super.onCloseClick(proLayoutFrom)
                }
            }

            ProLayoutFrom.SKUDIALOG -> {}

            ProLayoutFrom.RETAINIALOG -> {
                viewHolder?.itemView?.post {
                    backOrFinish()
                } ?: backOrFinish()
            }

            else -> super.onCloseClick(proLayoutFrom)
        }
    }

    companion object {
        /**
         * Extension functions cannot call super, so this goes through superOnBackPressed. As task
         * root, MainActivity is opened first so leaving this page does not leave the app.
         */
        private fun ProActivityHalloween.backOrFinish() {
            if (isTaskRoot) {
                openActivity(MainActivity::class.java)
                superOnBackPressed()
            } else {
                superOnBackPressed()
            }
        }
    }

    private fun configurePrices() {
        val info = getSkuPriceInfo()
        info.saveYearByMonth = getString(R.string.pro_best_value)
        info.oneTimePopular = getString(R.string.general_popular)
        // This value is read by bindPriceViews for the pro_details text.
        bestValueText = info.priceYearFull

        // The retain dialog binds the same SkuPriceInfo, so it shows the page's year and month prices.

        info.continueTextMap[ProLayoutFrom.PAGE] = getString(R.string.save_percent, 67)
        val highlightMap = info.continueIconShow
        // All three layouts mark their offer as highlighted.
        highlightMap[ProLayoutFrom.PAGE] = true
        highlightMap[ProLayoutFrom.SKUDIALOG] = true
        highlightMap[ProLayoutFrom.RETAINIALOG] = true
    }

    override fun onBackPressed() {
        // The first back press offers the retain dialog. After it has been shown, or while it is
        // showing, back leaves the page.
        if (retainDialog != null && (retainDialog!!.isShowing || !retainPending)) {
            if (isTaskRoot) {
                openActivity(MainActivity::class.java)
                super.onBackPressed()
            } else {
                super.onBackPressed()
            }
        } else {
            retainPending = false
            showRetainDialog()
        }
    }

    /**
     * Lets the companion extension reach the Activity's own onBackPressed. That skips the retain
     * logic overridden here.
     */
    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Splits the remaining seconds into six digits and flips only those that differ from the
     * cached ones. Example: 3600 → 3599 changes hour ones 1→0, minutes 00→59 and seconds 00→59,
     * while hour tens stays put.
     */
    fun updateFlipDigits(currentSec: Long) {
        val hourNum = (currentSec / 60 / 60).toInt()
        val minuteNum = (currentSec / 60 % 60).toInt()
        val secondNum = (currentSec % 60).toInt()
        val hourTensV = hourNum / 10
        if (hourTensV != hourTens) {
            hourTens = hourTensV
            flipHourTens?.smoothFlip(1, 2, "HOUR", false, hourTensV)
        }
        val hourOnesV = hourNum % 10
        if (hourOnesV != hourOnes) {
            hourOnes = hourOnesV
            flipHourOnes?.smoothFlip(1, 4, "HOUR", false, hourOnesV)
        }
        val minTensV = minuteNum / 10
        if (minTensV != minuteTens) {
            minuteTens = minTensV
            flipMinuteTens?.smoothFlip(1, 6, "MINUTE", false, minTensV)
        }
        val minOnesV = minuteNum % 10
        if (minOnesV != minuteOnes) {
            minuteOnes = minOnesV
            flipMinuteOnes?.smoothFlip(1, 9, "MINUTE", false, minOnesV)
        }
        val secTensV = secondNum / 10
        if (secTensV != secondTens) {
            secondTens = secTensV
            flipSecondTens?.smoothFlip(1, 6, "SECOND", false, secTensV)
        }
        val secOnesV = secondNum % 10
        if (secOnesV != secondOnes) {
            secondOnes = secOnesV
            flipSecondOnes?.smoothFlip(1, 9, "SECOND", false, secOnesV)
        }
    }
}
