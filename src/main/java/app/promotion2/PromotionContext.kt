package app.promotion2

import com.lorberio.promotion.base.PromotionName
import app.promotion.PromotionInfo
import com.lorberio.promotion.data.NotificationInfo

abstract class PromotionContext(
    val promotionName: PromotionName,
    val promotionInfo: PromotionInfo,
    val promotionClass: Class<*>?
) {
    /**
     * Null start or end time means the bound is not set; duration is always required.
     */
    abstract fun getStartTime(): Long?
    abstract fun getDuration(): Long
    abstract fun getSteps(): List<NotificationInfo>
    abstract fun getEndTime(): Long?
    abstract fun getPriority(): Int?
    abstract val isActive: Boolean
    abstract val isRepeatable: Boolean
}
