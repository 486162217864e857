package com.ralrazo.aurora.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CountdownTimer
import com.ralrazo.aurora.manager.OfferManager
import com.ralrazo.aurora.manager.ProActiveManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.Locale

abstract class BaseProActiveActivity : BaseProActivity() {

    private val proActiveTag = "ProActive"

    /**
     * Ticks every 1000 ms; each tick posts scheduleRunnable, which defers the countdown redraw
     * through the main-looper handler.
     */
    private val countDownTimer = CountdownTimer(1000)
    private val handler = Handler(Looper.getMainLooper())
    private val tickRunnable = Runnable {
        runTick()
    }

    private val scheduleRunnable = Runnable {
        postTickDelayed()
    }

    /**
     * Drops any pending tick before posting a new one, so at most one redraw is queued and late
     * ticks never stack.
     */
    private fun postTickDelayed() {
        try {
            handler.removeCallbacks(tickRunnable)
            handler.postDelayed(tickRunnable, 100)
        } catch (e: Exception) {
        }
    }

    private fun runTick() {
        shouldShowCountdown()
    }

    /**
     * Returns "" when no countdown should show (no stored time, or the remaining time is not below
     * the window length), and "00 : 00 : 00" once the end has passed. The digit views are reset to
     * zero on every path except the "" path that follows a stored time. Any exception also yields
     * "".
     */
    protected fun getCountdownText(): String {
        try {
            val timeStamp = SharedPrefUtils.getProActiveTime(getVipPageName())
            if (timeStamp > 0) {
                val endTime = getEndMillis()

                val diff = endTime - System.currentTimeMillis()
                // When time is up, the timer is cancelled so ticks stop after the final zero
                // frame.
                if (diff <= 0) {
                    // 结束了
                    val text = String.format(Locale.getDefault(), "%02d : %02d : %02d", 0, 0, 0)
                    updateDigits(text, 0, 0, 0)
                    countDownTimer.cancel()
                    return text
                } else {
                    val startTime = getStartMillis()
                    // Shows the countdown only while the remaining time is shorter than the whole
                    // start-to-end window, i.e. after the window has begun.
                    if (diff < endTime - startTime) {
                        // 正常倒计时
                        val totalSeconds = diff / 1000
                        val seconds = totalSeconds % 60
                        val minutes = totalSeconds / 60 % 60
                        // The hours are reduced modulo 60, so 61 hours shows as 01.
                        val hours = totalSeconds / 3600 % 60
                        val text = String.format(Locale.getDefault(), "%02d : %02d : %02d", hours, minutes, seconds)
                        updateDigits(text, hours, minutes, seconds)
                        return text
                    }
                }
            } else {
                val text = String.format(Locale.getDefault(), "%02d : %02d : %02d", 0, 0, 0)
                updateDigits(text, 0, 0, 0)
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * The page's offer as billing returned it (OfferManager): its price becomes the year price
     * shown, its saving on the full year price the save text. Without an offer both stay.
     */
    protected fun applyPageOffer(pageName: String) {
        val offer = OfferManager.getOffer(pageName)?.getPageOffer() ?: return
        getSkuPriceInfo().apply {
            priceYear = offer.price
            val yearFull = getSkuByType("year")?.getSubsAppSkuPrice(getYearBasePlanId())
            if (yearFull != null && yearFull.priceAmountMicros > 0) {
                val off = (100 * (yearFull.priceAmountMicros - offer.priceAmountMicros) / yearFull.priceAmountMicros).toInt()
                saveYearByFullYear = getString(R.string.save_percent, off)
            }
        }
    }

    protected fun getStartMillis(): Long {
        return ProActiveManager.getStartTime(getVipPageName())
    }

    protected fun getEndMillis(): Long {
        return ProActiveManager.getEndTime(getVipPageName())
    }

    protected open fun shouldShowCountdown(): Boolean {
        return false
    }

    protected open fun updateDigits(text: String, hour: Long, minute: Long, second: Long) {
        // Skips all digit updates when the page has no view holder.
        holder ?: return
        setDigitView(R.id.hour_1, hour / 10)
        setDigitView(R.id.hour_2, hour % 10)
        setDigitView(R.id.minute_1, minute / 10)
        setDigitView(R.id.minute_2, minute % 10)
        setDigitView(R.id.second_1, second / 10)
        setDigitView(R.id.second_2, second % 10)
    }

    protected open fun setDigitView(id: Int, digit: Long) {
        val view = holder?.findView(id) as? TextView ?: return
        // The digit is stored with view.tag but read back with getTag(id). These are different
        // slots, so oldDigit is -1 unless something else sets the keyed tag.
        val oldKey = view.getTag(id)
        val oldDigit = if (oldKey is Long) {
            oldKey
        } else {
            -1L
        }
        if (oldDigit != digit) {
            val text = String.format(Locale.getDefault(), "%d", digit)
            view.text = text
            view.tag = digit
        }
    }

    override fun reportContinueClick(productId: String, free: Boolean) {
        super.reportContinueClick(productId, free)
        DataReportUtils.reportEvent("vip_${getVipPageName()}_continue_$purchaseFrom")
        if (isOpenedFrom(this, "active_timeline")) {
            DataReportUtils.reportEvent("vip_${getVipPageName()}_linec_continue")
        }

        val event = "vip_${getVipPageName()}_continue"
        if (SharedPrefUtils.isNewUser()) {
            DataReportUtils.reportEvent("newuser_$event")
        }
        // The plain show, continue and success events are reported for every page except "bf2023",
        // which reports its own events through trackEvent. The newuser_ and linec variants still
        // fire for it.
        if (getVipPageName() != "bf2023") {
            DataReportUtils.reportEvent(event)
        }
    }

    override fun reportVipShow() {
        super.reportVipShow()
        if (isOpenedFrom(this, "active_timeline")) {
            DataReportUtils.reportEvent("vip_${getVipPageName()}_linec_show")
        }
        val event = "vip_${getVipPageName()}_show"
        if (SharedPrefUtils.isNewUser()) {
            DataReportUtils.reportEvent("newuser_$event")
        }
        if (getVipPageName() != "bf2023") {
            DataReportUtils.reportEvent(event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counts each creation of the page, so recreating the activity, for example on rotation,
        // increments the count again.
        val vipPage = getVipPageName()
        val showCount = SharedPrefUtils.getVipShowTimes(vipPage)
        SharedPrefUtils.setVipShowTimes(vipPage, showCount + 1)
    }

    override fun onResume() {
        super.onResume()
        val started = ProActiveManager.isStarted(getVipPageName())
        val canShowCountDown = shouldShowCountdown()
        // The timer starts only if the activity is started for this page and the first countdown
        // evaluation gives a non-empty text. It is cancelled in onStop, so the countdown does not
        // run while the page is hidden.
        if (started && canShowCountDown) {
            countDownTimer.start(CountdownTimer.TickListener(scheduleRunnable))
        }
    }

    override fun onStop() {
        super.onStop()
        countDownTimer.cancel()
    }

    override fun onPurchaseSuccess(purchaseSkus: List<String>) {
        super.onPurchaseSuccess(purchaseSkus)
        if (isOpenedFrom(this, "active_timeline")) {
            DataReportUtils.reportEvent("vip_${getVipPageName()}_linec_success")
        }
        val event = "vip_${getVipPageName()}_success"
        if (SharedPrefUtils.isNewUser()) {
            DataReportUtils.reportEvent("newuser_$event")
        }
        if (getVipPageName() != "bf2023") {
            DataReportUtils.reportEvent(event)
        }
    }
}
