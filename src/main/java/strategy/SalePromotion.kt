package strategy

import android.app.Activity
import android.content.Intent
import app.promotion.PromotionTracker
import app.promotion2.PromotionContext
import app.promotion2.PromotionView
import app.promotion3.IndexedPromotion
import com.lorberio.promotion.base.PromotionStatus
import com.lorberio.promotion.data.NotificationInfo
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * A sale between fixed dates. It starts when its page is first shown within its period and then
 * steps through the pages of its notification schedule, each lasting its schedule's duration.
 */
open class SalePromotion(
    val promotion: IndexedPromotion,
) : PromotionView() {

    override val context: PromotionContext
        get() = promotion

    /**
     * A hidden sale is neither shown nor pending; sales are hidden from pro users.
     */
    open fun needHidden(): Boolean {
        return BillingManager.isProUser
    }

    override fun isEligible(): Boolean {
        return !needHidden() && promotion.isActive && promotion.isWithinPeriod()
    }

    override fun isPending(): Boolean {
        return !needHidden() && promotion.isInDefault && promotion.isWithinPeriod()
    }

    override fun refresh() {
        if (!promotion.isActive) {
            return
        }
        val now = System.currentTimeMillis()
        if (!promotion.isWithinPeriod()) {
            promotion.finishedTimeMillis.setValue(now)
            promotion.finishedActiveDays.setValue(SharedPrefUtils.getUsageDays())
            promotion.state.setValue(PromotionStatus.END_BY_TIME)
            return
        }
        // The current page gives way to the next one once its duration has passed; the last page
        // lasts until the sale ends.
        val page = promotion.getCurrentPageIndex() ?: return
        val pageStart = promotion.getPageStartTime(page) ?: return
        val current = promotion.indexInfo.firstOrNull { it.pageIndex == page } ?: return
        val next = promotion.indexInfo.firstOrNull { it.pageIndex == page + 1 } ?: return
        if (now - pageStart >= promotion.resolveDuration(current)) {
            promotion.recordPage(next.pageIndex, now, SharedPrefUtils.getUsageDays(), null)
        }
    }

    override fun onSceneCreated() {
        if (isEligible()) {
            PromotionTracker.schedulePromotion(promotion.promotionName, promotion.endTime)
        }
    }

    override fun setInfo(info: NotificationInfo) {
        promotion.recordNotificationShown(info.index)
    }

    override fun reset() {
        val now = System.currentTimeMillis()
        promotion.recordPageShow(now)
        if (promotion.isInDefault && promotion.isWithinPeriod()) {
            val first = promotion.indexInfo.minOfOrNull { it.pageIndex } ?: 0
            promotion.recordPage(first, now, SharedPrefUtils.getUsageDays(), null)
            promotion.enabledTimeMillis.setValue(now)
            promotion.enabledActiveDays.setValue(SharedPrefUtils.getUsageDays())
            promotion.state.setValue(PromotionStatus.ACTIVE)
        }
    }

    override fun canHandleScene(activity: Activity, timeLineScene: String): Boolean {
        val page = promotion.promotionClass ?: return false
        if (needHidden() || promotion.hasShownToday()) {
            return false
        }
        activity.startActivity(Intent(activity, page))
        return true
    }

    override fun trigger() {
        refresh()
    }
}
