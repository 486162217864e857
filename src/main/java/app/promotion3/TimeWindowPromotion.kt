package app.promotion3

import android.os.SystemClock
import app.prefs.delegate.LongPref
import app.prefs.delegate.PromotionStatusPref
import app.promotion.PromotionInfo
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.base.PromotionStatus
import com.lorberio.promotion.data.NotificationInfo
import com.ralrazo.aurora.utils.SharedPrefUtils

open class TimeWindowPromotion(
    promotionName: PromotionName,
    promotionClass: Class<*>? = null,
    info: PromotionInfo,
    nodes: List<NotificationInfo>?,
    val durationMillis: Long,
    val pageLimit: Int = 5,
    val dayLimit: Int = 3,
) : BasePromotion(promotionName, promotionClass, info) {

    val notifications = nodes

    val startTimeMillis = LongPref(promotionName.startTimeKey, -1)
    val endTimeMillis = LongPref(promotionName.endTimeKey, -1)

    override val state =
        PromotionStatusPref(promotionName) {
            // When this flag is set, the computation yields null and no window is stored.
            if (SharedPrefUtils.hasFlag(1000239L)) {
                return@PromotionStatusPref null
            }
            val baseTime = when (promotionName) {
                PromotionName.LOYAL1 -> {
                    SharedPrefUtils.getLoyal1BaseTime()
                }

                PromotionName.LOYAL3 -> {
                    SharedPrefUtils.getLoyal3BaseTime()
                }

                else -> {
                    null
                }
            }
            // Only LOYAL1 and LOYAL3 have a base time; every other name yields null.
            if (baseTime != null) {
                // The time elapsed since the base time decides the status and the stored window.
                val delta = SystemClock.elapsedRealtime() - baseTime
                if (delta < 0) {
                    // A negative delta ends the promotion by timeout rather than treating it as
                    // active.
                    return@PromotionStatusPref PromotionStatus.END_BY_TIME_OUT
                } else if (delta > durationMillis) {
                    return@PromotionStatusPref PromotionStatus.END_BY_TIME
                } else {
                    // The window is anchored in wall-clock time: with delta 2 h and a duration of
                    // 24 h, the start is now minus 2 h and the end is 22 h from now.
                    val start = System.currentTimeMillis() - delta
                    val end = start + durationMillis
                    // Each check that finds the promotion active rewrites the stored window.
                    this@TimeWindowPromotion.startTimeMillis.setValue(start)
                    this@TimeWindowPromotion.endTimeMillis.setValue(end)
                    return@PromotionStatusPref PromotionStatus.ACTIVE
                }
            } else {
                return@PromotionStatusPref null
            }
        }

    /**
     * Returns the stored window end, or null when no window has been stored.
     */
    override fun getStartTime() = if (endTimeMillis.value == -1L) null else endTimeMillis.value

    override fun getDuration(): Long {
        if (isActive) {
            getStartTime()?.let {
                val currentTime = System.currentTimeMillis()
                if (it > currentTime) {
                    return it - currentTime
                }
            }
        } else if (isInDefault) {
            // In the default state with no stored window, the full configured duration is
            // reported.
            getStartTime()?.let {
                val currentTime = System.currentTimeMillis()
                if (it > currentTime) {
                    return it - currentTime
                }
            } ?: return durationMillis
        }
        // Reached once the stored window end has passed, or in any other state.
        return 0L
    }

    override fun getEndTime() = if (startTimeMillis.value == -1L) null else startTimeMillis.value

    override fun getSteps() = notifications ?: emptyList()

    override fun getPriority() = null
}
