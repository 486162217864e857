package strategy

import android.app.Activity
import android.content.Intent
import app.promotion.PromotionTracker
import app.promotion2.PromotionContext
import app.promotion2.PromotionView
import app.promotion3.TimeWindowPromotion
import com.lorberio.promotion.base.PromotionStatus
import com.lorberio.promotion.data.NotificationInfo
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * A promotion that runs for a fixed time from the moment its page is first shown. It shows while
 * [condition] holds, until its window ends; [canHandleActivity] decides whether a scene may open
 * its page, by default once a day.
 */
open class TimerPromotion(
    val promotion: TimeWindowPromotion,
    private val condition: (TimeWindowPromotion) -> Boolean,
    private val canHandleActivity: ((Activity, String) -> Boolean)? = null,
) : PromotionView() {

    override val context: PromotionContext
        get() = promotion

    override fun isEligible(): Boolean {
        // A timer not started yet counts too (its full duration), as its reminder is set before
        // its page shows; getDuration is 0 once an active window's end has passed.
        return (promotion.isInDefault || promotion.isActive) && promotion.getDuration() > 0L && condition(promotion)
    }

    override fun isPending(): Boolean {
        return promotion.isInDefault && condition(promotion)
    }

    override fun refresh() {
        if (promotion.isActive && promotion.getDuration() <= 0L) {
            val now = System.currentTimeMillis()
            promotion.finishedTimeMillis.setValue(now)
            promotion.finishedActiveDays.setValue(SharedPrefUtils.getUsageDays())
            promotion.state.setValue(PromotionStatus.END_BY_TIME)
        }
    }

    override fun onSceneCreated() {
        // An open page counts down to the end of the running window (getStartTime is the stored end).
        val end = promotion.getStartTime() ?: return
        if (isEligible()) {
            PromotionTracker.schedulePromotion(promotion.promotionName, end)
        }
    }

    override fun setInfo(info: NotificationInfo) {
        promotion.recordNotificationShown(info.index)
    }

    override fun reset() {
        val now = System.currentTimeMillis()
        promotion.recordPageShow(now)
        if (promotion.isInDefault) {
            // The first show starts the window: it ends durationMillis from now.
            val end = now + promotion.durationMillis
            promotion.startTimeMillis.setValue(now)
            promotion.endTimeMillis.setValue(end)
            promotion.enabledTimeMillis.setValue(now)
            promotion.enabledActiveDays.setValue(SharedPrefUtils.getUsageDays())
            promotion.state.setValue(PromotionStatus.ACTIVE)
            PromotionTracker.schedulePromotion(promotion.promotionName, end)
        }
    }

    override fun canHandleScene(activity: Activity, timeLineScene: String): Boolean {
        canHandleActivity?.let { return it(activity, timeLineScene) }
        val page = promotion.promotionClass ?: return false
        if (promotion.hasShownToday()) {
            return false
        }
        activity.startActivity(Intent(activity, page))
        return true
    }

    override fun trigger() {
        refresh()
    }
}
