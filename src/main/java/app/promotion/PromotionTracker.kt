package app.promotion

import android.os.Handler
import android.os.Looper
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.helper.PeriodicRunner
import promotion.listener.PromoActivity

// 记录未到期的活动信息
object PromotionTracker {
    // 当前正在等待的促销类型（如果有正在等待的则正在进行展示计时监听）
    private var pendingPromotion: PromotionName? = null
    private var pendingEndTime: Long? = null

    private val listeners = HashSet<PromoActivity>()         // 所有展示的页面
    private val timer = PeriodicRunner(1000)
    private val handler = Handler(Looper.getMainLooper())

    fun scheduleCheck() {
        try {
            handler.removeCallbacks(checkRunnable)
            // Removing first merges repeated calls within 100 ms into one check, which always runs
            // on the main looper.
            handler.postDelayed(checkRunnable, 100)
        } catch (e: Exception) {
        }
    }

    private fun runCheck() {
        refreshState()
    }

    /**
     * The timer reaches refreshState only through scheduleCheck, so the work lands on the main
     * thread.
     */
    val notifyRunnable = Runnable { scheduleCheck() }
    val checkRunnable = Runnable { runCheck() }

    fun addListener(listener: PromoActivity) {
        listeners += listener
        refreshState()
    }

    fun removeListener(listener: PromoActivity) {
        listeners -= listener
        // 手动移除展示，所以主动更新状态
        listener.onPromotionUpdate(null, false, 0)
    }

    fun refreshState() {
        if (listeners.isEmpty()) {
            // No page is shown, so the countdown timer stops.
            timer.stop()
            notifyListeners(pendingPromotion, false, 0)
            return
        }

        pendingEndTime?.let { endTime ->
            val remaining = endTime - System.currentTimeMillis()

            // Zero remaining still counts as showing; only a passed end time triggers the
            // promotion.
            if (remaining >= 0) {
                notifyListeners(pendingPromotion, true, remaining)
            } else {
                pendingPromotion?.let {
                    PromotionManager.triggerPromotion(it)
                } // 到时间则触发信号
                // Clearing drops the end time, so the trigger fires once per scheduled promotion.
                clearPromotion(pendingPromotion) // 清除促销
            }
        } ?: run {
            notifyListeners(pendingPromotion, false, 0)
        }
    }

    //  通知页面更新
    fun notifyListeners(
        promotionName: PromotionName?, shouldShow: Boolean, remainingMs: Long
    ) {
        listeners.forEach { it.onPromotionUpdate(promotionName, shouldShow, remainingMs) }
    }

    //  设置一个未到期的促销
    fun schedulePromotion(promotionName: PromotionName, endTime: Long) {
        // A past end time is ignored and any pending promotion stays; a future one replaces it.
        if (endTime > System.currentTimeMillis()) {
            pendingPromotion = promotionName
            pendingEndTime = endTime
            timer.start(PeriodicRunner.TaskHandle(notifyRunnable))
        }
    }

    //  清除促销
    fun clearPromotion(promotionName: PromotionName?) {
        // 只有匹配时才处理
        if (promotionName != null && promotionName == pendingPromotion) {
            pendingPromotion = null
            pendingEndTime = null
            timer.stop()
            notifyListeners(promotionName, false, 0)
        }
    }
}
