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

open class ProActivityTimerFirst: BaseProActiveAllActivity() {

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
}
